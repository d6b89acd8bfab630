/*
 * Checks e-mail addresses against the platform pattern and opens the system chooser with a send
 * intent carrying recipient, subject, optional body and optional file attachment.
 */
package com.miritix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.miritix.app.App;

import java.io.File;

public class EmailUtil {

	public static boolean isValidEMail(String email){
		
		try{
			// A null address makes the matcher throw, which is caught and reported as invalid.
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}catch(NullPointerException npe){
			return false;
		}
	}
	
	public static boolean sendEMail(String address, String subject, String body){
		
		return sendEMail(address, subject, body, null);
	}

	public static boolean sendEMail(String address, String subject, String body, File attachment){
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		   
		emailIntent.setType("text/plain");
		// The second call replaces the first, so the intent's type is message/rfc822.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		if(attachment != null){
			try{
				Uri u = Uri.fromFile(attachment);
				emailIntent.putExtra(Intent.EXTRA_STREAM,  u);  
			}catch(Throwable t){
				Ui.toast("An error occured while attaching error log");
				App.log().error(EmailUtil.class, t);
			}
		}
		
		if(body != null) emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		try{
			Intent i = Intent.createChooser(emailIntent, "Send e-mail using...");
			// Needed because the chooser is started from the application context, not from an
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.instance().startActivity(i);
		}catch(ActivityNotFoundException ex){
			Ui.toast("There are no e-mail clients installed.");
			// True only means the chooser opened, not that a mail was sent.
			return false;
		}
		
		return true;
	}
	
	public static class Attachment{
		public String prefix;
		public byte[] data;
		public String suffix;
		public boolean deleteTmpFile;
	}
}
