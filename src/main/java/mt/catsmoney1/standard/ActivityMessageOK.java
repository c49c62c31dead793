/*
 * Shows a one-button message screen whose text comes from the OK_Message intent extra; pressing
 * the button closes it.
 */
package mt.catsmoney1.standard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mt.catsmoney1.R;

// Shows the text of the "OK_Message" extra until its button is pressed
public class ActivityMessageOK extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// This must come before any content is added, because Android refuses window features
		// requested after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_ok2);

		((TextView)findViewById(R.id.m_textInfoMessage)).setText(getIntent().getStringExtra("OK_Message"));
		findViewById(R.id.m_btnYes).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}
}
