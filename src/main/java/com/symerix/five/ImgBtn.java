/*
 * Button subclass that adds nothing beyond a constructor taking only a context.
 */
package com.symerix.five;

import android.content.Context;
import android.widget.Button;

public class ImgBtn extends Button {
	public ImgBtn(Context context) {
		super(context);
	}
}
