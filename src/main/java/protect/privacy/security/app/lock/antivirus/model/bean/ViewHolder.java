/*
 * A mutable holder for one Android View reference, public and reassignable.
 */
package protect.privacy.security.app.lock.antivirus.model.bean;

import android.view.View;

/**
 * View的承载类
 */
public class ViewHolder {
	public View view;

	public ViewHolder(View view) {
		this.view = view;
	}
}
