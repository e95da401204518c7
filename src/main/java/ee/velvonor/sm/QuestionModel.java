/*
 * Holds one question and the answer given to it, and is Serializable so it can be passed or stored
 * as a whole. The answer can be yes/no flags, a selected text with its list position, an entered
 * number and a comment, alongside the public scoring fields.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class QuestionModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String questionnaire;
	private String id;
	private String question;
	private String nimeadd;
	private String comment;
	private boolean chkYes;
	private boolean chkNo;
	private String selection;
	public double own;
	public double muu;
	public double perc;
	public boolean hasPhoto;
	public boolean hasTask;
	private int col;
	private double entered;
	private int selectionPos;
	public int valuePoints;
	private boolean registrate;
	/**
	 * The text fields start as empty strings rather than null, so their getters return "" until a
	 * value is set. The numbers start at zero. Registrate is not set here, so it keeps the default
	 * false. The pp argument becomes valuePoints.
	 */
	public QuestionModel(String id,String question,boolean yes,boolean no,int col,int pp){
		questionnaire="";
		perc=0.0;
		muu=0.0;
		own=0.0;
		this.hasPhoto=false;
		this.hasTask=false;
		this.id=id;
		this.question=question;
		nimeadd="";
		comment="";
		selection="";
		entered=0.0;
		selectionPos=0;
		this.chkYes=yes;
		this.chkNo=no;
		this.col=col;
		this.valuePoints=pp;
	}
	public String getNimeadd(){return nimeadd;}
	public void setNimeadd(String name){this.nimeadd=name;}
	public int getCol(){return col;}
	public void setCol(int col){this.col=col;}
	public String getQuestion(){return question;}
	public void setYes(boolean yes){chkYes=yes;}
	public void setNo(boolean no){chkNo=no;}
	public boolean getYes(){return chkYes;}
	public boolean getNo(){return chkNo;}
	public String getId(){return id;}
	public String getComment(){return comment;}
	public void setComment(String comm){comment=comm;}
	public String getSelection(){return selection;}
	public void setSelection(String sel){selection=sel;}
	public void setSelectionPos(int selPos){selectionPos=selPos;}
	public int getSelectionPos(){return selectionPos;}
	public double getEntered() {return entered;}
	public void setEntered(double entered) {this.entered = entered;}
	public boolean isRegistrate(){return registrate;}
	public void setRegistrate(boolean registrate){this.registrate=registrate;}
}
