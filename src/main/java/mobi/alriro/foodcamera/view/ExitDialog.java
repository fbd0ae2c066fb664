/*
 * Shows an exit prompt with a title and two buttons, using the dialog style and layout given in
 * onCreate. The views are only looked up in onCreate, so the setters must be called after the
 * dialog has been created, such as after show().
 */
package mobi.alriro.foodcamera.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.foodcamera.R;

public class ExitDialog extends Dialog{

	
	private TextView txt_exit_title,txt_exit_cancel,txt_exit_ok;
	private FrameLayout btn_exit_ok,btn_exit_cancel;
	
	public ExitDialog(Context context) {
		super(context, R.style.dialog);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_exit);
		txt_exit_title=(TextView) findViewById(R.id.txt_exit_title);
		txt_exit_cancel=(TextView) findViewById(R.id.txt_exit_cancel);
		txt_exit_ok=(TextView) findViewById(R.id.txt_exit_ok);
		btn_exit_ok=(FrameLayout) findViewById(R.id.btn_exit_ok);
		btn_exit_cancel=(FrameLayout) findViewById(R.id.btn_exit_cancel);
	}
	
	public void setExitTitle(String title,Typeface typeface){
		txt_exit_title.setText(title);
		txt_exit_title.setTypeface(typeface);
		
	}
	public void setBtnOkListener(String txt,Typeface typeface,View.OnClickListener listener){
		txt_exit_ok.setText(txt);
		txt_exit_ok.setTypeface(typeface);
		// The click listener goes on the FrameLayout around the label, not on the TextView itself.
		btn_exit_ok.setOnClickListener(listener);
		
	}
	public void setBtnCancelListener(String txt,Typeface typeface,View.OnClickListener listener){
		txt_exit_cancel.setText(txt);
		txt_exit_cancel.setTypeface(typeface);
		// As with the OK button, the listener is attached to the surrounding FrameLayout.
		btn_exit_cancel.setOnClickListener(listener);
	}
	
}
