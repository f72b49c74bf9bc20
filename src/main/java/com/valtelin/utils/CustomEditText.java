package com.valtelin.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valtelin.AppData;
import com.valtelin.R;

/**
 * Customized edittext with the custom fonts.
 */
public class CustomEditText extends EditText {

	// ---------------------------------------------------------------------

	// Constructors for this class
	public CustomEditText(Context context) {
		// Reads no attributes, so the default typeface is kept.
		super(context);
	}

	// ---------------------------------------------------------------------

	// Constructors for this class
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	// ---------------------------------------------------------------------

	// Constructors for this class
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	// ---------------------------------------------------------------------

	// To set the custom font for the edittext depending on the attribute.
	private void setCustomFont(Context context, AttributeSet attrs) {
		// Index 0 is the first attribute of CustomView, the font file name.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomView);
		String customFont = a.getString(0);
		// Names match ignoring case; an absent or unknown name keeps the default typeface.
		if (customFont != null) {
			if (customFont.equalsIgnoreCase("TrajanPro-Regular_0.otf")) {
				setTrajanProFont(context);
			} else if (customFont
					.equalsIgnoreCase("ITC_Avant_Garde_CE_Gothic_Demi.ttf")) {
				setAvantGradeFont(context);
			} else if (customFont.equalsIgnoreCase("gothic720.ttf")) {
				setGothic720Font(context);
			} else if (customFont.equalsIgnoreCase("fontawesome-webfont.ttf")) {
				setFontAwesome(context);

			}

		}
		// The array goes back to the pool and must not be read after this.
		a.recycle();
	}

	// ---------------------------------------------------------------------

	// To set the Trajan font for the edittext
	public boolean setTrajanProFont(Context context) {
		// Always returns true.
		this.setTypeface(AppData.TrajanPro_typeface(context));
		return true;
	}

	// ---------------------------------------------------------------------

	// To set the Avant grade font for the edittext
	public boolean setAvantGradeFont(Context context) {
		this.setTypeface(AppData.Avant_grade_typeface(context));
		return true;

	}

	// ---------------------------------------------------------------------

	// To set the Gothic font for the edittext
	public boolean setGothic720Font(Context context) {
		this.setTypeface(AppData.gothic720_typeface(context));
		return true;

	}

	// ---------------------------------------------------------------------

	// To set the FontAwesome font for the edittext
	public boolean setFontAwesome(Context context) {
		this.setTypeface(AppData.FontAwesome_typeface(context));
		return true;

	}

	// ---------------------------------------------------------------------
}
