/*
 * Sends one mail per address passed to execute, on a background thread. A single EmailHandler is
 * reused, and its recipient, subject, body and cc are set before each send.
 */
package ee.velvonor.sm;

import android.os.AsyncTask;

public class EmailAsyncTask extends AsyncTask<String, Void, Void> 
{
	private String subject;
	private String body;
	private String cc;
	
	private EmailHandler emailHandler;
	private SalesModule sm;
	
	public EmailAsyncTask(final EmailHandler emailHandler, final String subject, final String body, final String cc, final SalesModule sm)
	{
		this.emailHandler = emailHandler;
		this.sm = sm;
		this.subject = subject;
		this.body = body;
		this.cc = cc;
	}
	
	@Override
    protected Void doInBackground(String... email) 
    {
        // A null address array sends nothing.
        if (email != null)
        {
            for (String emailS : email)
            {
            	System.out.println("saatmises tsykkel "+emailS);
            	
				emailHandler.setFilesTo(emailS);
				
				// A null subject, body or cc leaves whatever the handler already holds, including
				// values set for an earlier address.
				if (subject != null)
				{
					emailHandler.setSubject(subject);
				}
				
				if (body != null)
				{
					emailHandler.setMailBody(body);
				}
				
				if (cc != null)
				{
					emailHandler.setFilesToCC(cc);
				}
				
				try
				{
					System.out.println("saatmises l\u00e4hen ");
					emailHandler.send();
					System.out.println("saatmises saadetud ");
				}
				catch (Exception ea)
				{
					// A failed send is shown as an error in the status line, and the loop goes on to
					// the next address.
					sm.showError(ea);
				}
            }
            return null;
        }
        return null;
    }
}
