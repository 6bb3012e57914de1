/*
 * Abstract Sherlock activity giving subclasses the shared ImageLoader singleton through a
 * protected field.
 */
package com.rentavel.image;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends SherlockActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
