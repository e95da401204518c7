/*
 * Records a defective-product return for every product selected in the sales module's product
 * list, against the currently selected customer. The constructor builds a reason spinner, fields
 * for amount, time and comment, and an OK button. The reason list comes from getError, chosen by
 * the configured language and the agent's e-mail, and any names in conc.returnReasons are appended
 * to it. On OK the handler checks the required inputs, and saveInfo appends one line per selected
 * product to the Defective object kept in defective.obj in the module's input directory. The
 * dialog stays open when a check fails and closes after a save or after an error is shown.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;

public class DefectiveReturnDialog extends Dialog 
{
	private static final long	serialVersionUID	= 1L;
	 /**
	  * Unlike error2, this list has no leading placeholder entry, so position 0 is a real reason
	  * and passes the OK check.
	  */
	 String[] error1 = {"101 Real.aeg l\u00E4bi m\u00FC\u00FCgist ting.","102 Real.aeg l\u00E4bi logi-st ting.","103 Real.aeg l\u00E4bi expordi ting.",
			"10A Real.aeg l\u00F5ppenud ","11A Ale, parim enne p\u00E4rast ","12A Muud vead ","1A Kork puudu ","1B Korgi viga ","2A Etiketi viga/puudu ",
			"3A Sisu k\u00F5rvalekalle ","4A Pakend kummis (pomm) ","5A Alat\u00E4ide ","6A Pdl/prk puudu kastist. ",
			"7A Pk. katki/t\u00FChi ","7B Pk. m\u00E4\u00E4rdunud/muljutud ","8A 'Parim enne'puudu/ei.loetav ","9A Vaadil fiting katki"};
	 String[] error4 = {"Rinktis Gr\u00e0\u00feinimo Prie\u00feast\u00e1","Kiaura Skarda","D\u00fb\u00feis","Baig\u00ebsi Galiojimas","Per didelis kiekis"};
	 String[] error2 = {"*Izv\u0113lies iemeslu","R01 Boj\u0101ts kor\u0137is/v\u0101ci\u0146\u0161","R02 Nav eti\u0137ete/folijs/akc\u012bzes marka",
			"R03 Boj\u0101ta eti\u0137ete/folijs","R04 Neatbilsto\u0161s mar\u0137\u0113jums","R05 Nav der\u012bguma termi\u0146a",
			"R06 Tuk\u0161a nosl\u0113gta pudele/sk\u0101rdene","R07 Nav noteikt\u0101 tilpuma","R08 Nepilna kaste/ iepakojums",
			"R09 Mucai salauzts uzgalis","R10 Tetrapaka piep\u016btusies/nav v\u0101ci\u0146a","R11 *Pudel\u0113 sve\u0161\u0137erme\u0146i",
			"R12 *Pudel\u0113/muc\u0101-nogulsnes","R13 *Neatbilsto\u0161a kr\u0101sa, gar\u0161a, arom\u0101ts","R20 Jauna prece",
			"R21 Beidzies der\u012bguma termi\u0146\u0161","R22 P\u0113c akcijas","R23 Boj\u0101jumi","R24 *Cits","R25 Sl\u0113gts veikals/At\u0146emta licence"};
	private String[] error3 = {"Tuv.termi\u00f2a beigas", "Beidzies termi\u00f2\u00f0", "Nep.cena pavadz\u00eem\u00e7", "Tirdz.veicin\u00e2\u00f0ana", "Br\u00e2\u00edis",
			 "RM K\u00ef\u00fbda", "Cits","@Cita Pretenzija","@Tr\u00fbkst Svars","@Nav Der. Term.","@Mark probl\u00e7mas","@Pel\u00e7jums","@Daudz H2O",
			 "@Main.Kr\u00e2su","@Sa\u00e8okurojies pr.","@Atvak. Iepak.","@Pl. Iepakojums"};

	
	/**
	 * Owning module: it is the context for every view and supplies strings, selections,
	 * directories and agent details.
	 */
	private SalesModule 	conc		= null;
	/**
	 * The OK handler clears this only when a check fails, so the dialog is not dismissed.
	 */
	private boolean dispose = true;
	private EditText amountFld = null;
	private EditText bbFld = null;
	private EditText coFld = null;
	private EditText btFld = null;
	/**
	 * Created by getChoice; saveInfo stores both its selected position and its text in each line.
	 */
	private Spinner choice = null;

	/**
	 * The title shows only the last selected product's name, because the loop overwrites pro; for
	 * selected products A then B it shows B.
	 */
	public DefectiveReturnDialog(final SalesModule conc1,Product prod) 
	{
		super(conc1);
		String pro = "";
		this.conc = conc1;

		Object[] prods =  conc.getProdList().getSelectedObjects();
	    for(int i=0; i < prods.length;i++)
	    {
	    	pro = ((Product) prods[i]).getName();
	    }
		  // The platform title view is made multi-line so long names wrap, and tablets get three
		  // size steps instead of one.
		  TextView ff = (TextView) findViewById(android.R.id.title);
          ff.setSingleLine(false);
		  if(conc.isTablet)
			  setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.praak) +" " + pro + "</big></big></big>"));
		  else
			  setTitle(Html.fromHtml("<big>"+conc.getStringR(R.string.praak) + " " + pro + "</big>"));

		LinearLayout mainPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainPanel);
		LinearLayout cPanel = new LinearLayout(conc);
		cPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.addView(cPanel);
		// getChoice must run before the returnReasons loop below, because that loop adds to
		// choice's adapter and choice is null until getChoice sets it.
		cPanel.addView(getChoice());

		Button okBtn = new Button(conc);
		  okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP	, 22);
		okBtn.setText(conc.getStringR(R.string.ok));
		amountFld = new EditText(conc);
		amountFld.setHint("*"+conc.getStringR(R.string.amount));
		mainPanel.addView(amountFld);
		bbFld = new EditText(conc);
		bbFld.setHint("*"+conc.getStringR(R.string.bestbefore));
	    // Agent reasons follow the built-in list; with error2's 20 entries the first agent reason
	    // sits at position 20.
	    if(conc.returnReasons != null && conc.returnReasons.size() > 0)
	    {
			Iterator enumer = conc.returnReasons.iterator();
			while(enumer.hasNext())
			{
				Agent ag = (Agent) enumer.next();
				((ArrayAdapter<String >)choice.getAdapter()).add(ag.getName());
			}
	    }
		btFld = new EditText(conc);
		btFld.setHint("*"+conc.getStringR(R.string.time));
		mainPanel.addView(btFld);

		coFld = new EditText(conc);
		coFld.setHint(conc.getStringR(R.string.comment));
		mainPanel.addView(coFld);

		okBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(final View arg0) 
			{
				try
				{
					// Reset on every click, because an earlier failed click left it false.
					dispose = true;
					// Time and amount must be non-blank after trimming. In the lists whose first entry
					// is a placeholder, spinner position 0 counts as no reason chosen.
					if ((btFld.getText().toString().trim().length() == 0) || (amountFld.getText().toString().trim().length() == 0) ||
						(choice.getSelectedItemPosition() == 0 && (getError() == error2 || getError() == error4))) 
					{
						// The message dialog is shown over this one, and the return skips both
						// saveInfo and dismiss.
						final InfoDialog info = new InfoDialog(conc, false,
								false, null, false, false,false);
						info.addLine(conc
								.getStringR(R.string.mustfill));
						info.remListBtn();
						info.show();
						dispose = false;
						return;
					}
					saveInfo();
				}
				catch(Exception ex)
				{
					// dispose is still true here, so the dialog closes even when saving failed.
					conc.showError(ex);
				}
				if(dispose)
					dismiss();
			}
		});
		mainPanel.addView(okBtn);

	}

	/**
	 * Reads the existing Defective, creates one for the current agent if the file yields null,
	 * appends lines, and rewrites the whole object. Every selected product gets the same amount,
	 * time, reason and comment.
	 */
	private void saveInfo() throws Exception
	{
		String file = conc.getDirIn() + "defective.obj";
		Defective def  = (Defective) Utils.readObject(file);
		if(def == null)
			def = new Defective(conc.getAgent(),conc.getAgentname());
		Customer cust = conc.getSelectedCustomer();

		Object[] prods =  conc.getProdList().getSelectedObjects();
	    for(int i=0; i < prods.length;i++)
	    {
	    	Product prod = (Product) prods[i];
	    	// Both branches store the same fields. They differ only in how the comment text is
	    	// concatenated and in the order of adding the line and printing to the console.
	    	if (conc.getAgentEmail().indexOf("alphafoods") != -1)
	    	{
	    		// The reason is stored twice: as a spinner position and as text joined to the
	    		// comment, e.g. the reason text followed by " Com: " and the comment.
	    		final DefectiveLine dl = new DefectiveLine((String) cust.getID(), cust.getName(), prod.getID(), prod.getName(), 
				prod.getGroupSecond(), amountFld.getText().toString(), btFld.getText().toString(),
				choice.getSelectedItemPosition(), choice.getSelectedItem() + " Com: "+coFld.getText().toString());
	    		def.addDefectiveLine(dl);
	    		System.out.println("|"+btFld.getText());
	    	}
	    	else
	    	{
	    		final DefectiveLine dl = new DefectiveLine((String) cust.getID(), cust.getName(), prod.getID(), prod.getName(), 
				prod.getGroupSecond(), amountFld.getText().toString(), btFld.getText().toString(),
				choice.getSelectedItemPosition(), choice.getSelectedItem() + " Com: "+ coFld.getText());
	    		System.out.println("|"+btFld.getText());
	    		def.addDefectiveLine(dl);
	    	}
	    }
	    Utils.saveObject(def, file);
	}
	  
	/**
	 * getError is re-evaluated on every loop pass, so it re-reads the language property and e-mail
	 * each time. Font size comes from conc.btnFS(18).
	 */
	private Spinner getChoice()
	{
        choice = new Spinner(conc, Spinner.MODE_DIALOG);
		ArrayAdapter<String> adp = new MyAdapterSpinner(conc,
				android.R.layout.simple_spinner_item,conc.btnFS(18));
		choice.setAdapter(adp);
		for(int i=0; i < getError().length;i++)
		{
			adp.add(getError()[i]);
		}
		return choice;
	}
	
  // Picks the reason list by configured language and agent e-mail
  private String[] getError()
  {
	  String[] error;
	// Latvian, or an e-mail containing the first substring, picks error3 or error2. Otherwise
	// Lithuanian and any other language each pick error4 for their own e-mail substring and error1
	// by default.
	if (!conc.getProperties().getProperty("language").equals("latvian") &&
				conc.getAgentEmail().indexOf("betabrew") == -1)
	{

		if (conc.getProperties().getProperty("language").equals("lithuanian"))
		{
			if(conc.getAgentEmail().indexOf("gammabrew") != -1)
				error = error4;
			else
				error = error1;
		}
		else
		{
			if(conc.getAgentEmail().indexOf("deltabrew") != -1)
				error = error4;
			else
				error = error1;
		}
	  
	}
	  else
	  {
		  if (conc.getAgentEmail().indexOf("alphafoods") != -1 )
			  error = error3;
		  else
			  error = error2;
	  }
	  return error;
  }

}
