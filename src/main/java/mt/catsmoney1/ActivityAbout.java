package mt.catsmoney1;

import android.os.Bundle;
import android.view.Window;

// About screen: name, version and the suggestion address
public class ActivityAbout extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
