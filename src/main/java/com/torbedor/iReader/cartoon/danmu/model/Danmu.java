/*
 * Builds the on-screen text and background for one danmu comment. The HTML in content is parsed
 * once into formatContnt by ZyEditorHelper.fromHtml, using DANMU_MAX_SIZE_EMOT. For types 1 and 2,
 * getContent prefixes the user's nick and an avatar span, then caches the result in finalText.
 * getBackground creates a rounded background lazily for types 1 to 3 and drops it for any other
 * type.
 */
package com.torbedor.iReader.cartoon.danmu.model;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import b9.AvatarLoader;
import b9.PhotoMarginSpan;

import bf.UserPhotoDrawable;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import e9.BaseDanmu;

public class Danmu extends BaseDanmu {

	public Drawable background;
	public int mBackgroundColor;
	public int mAuthorColor;
	public SpannableStringBuilder finalText;
	public SpannableStringBuilder formatContnt;
	public UserPhotoDrawable userDrawable;

	public static final int sRadius = Util.dipToPixel(APP.getAppContext(), 33.3f);
	public static final int sPhotoMarginRight = Util.dipToPixel(APP.getAppContext(), 5);

	public static final int DANMU_MAX_SIZE_EMOT = Util.dipToPixel2(APP.getAppContext(), 30);

	public Danmu() {
		mBackgroundColor = APP.getResources().getColor(R.color.danmu_bg_color);
		mAuthorColor = APP.getResources().getColor(R.color.danmu_author_color);
	}

	@Override
	public void formatContent() {
		formatContnt = (SpannableStringBuilder) ZyEditorHelper.fromHtml(content, 1, DANMU_MAX_SIZE_EMOT);
	}

	@Override
	public Drawable getBackground() {
		if (type == 1 || type == 2 || type == 3) {
			if (background == null) {
				// The shape is created only on the first call and then reused until the type
				// leaves 1 to 3.
				background = Util.getShapeRoundBg(0, 0, sRadius, mBackgroundColor);
			}
		} else {
			background = null;
		}
		return background;
	}

	@Override
	public CharSequence getContent() {
		// When content is empty, both cached builders are cleared so the text is rebuilt from
		// scratch.
		if (TextUtils.isEmpty(content)) {
			finalText = null;
			formatContnt = null;
		}

		if (formatContnt == null) {
			formatContent();
		}

		if (type == 1 || type == 2) {
			if (TextUtils.isEmpty(finalText)) {
				userDrawable = new UserPhotoDrawable();
				userDrawable.setDefaultPhoto(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.icon_user_photo));
				AvatarLoader.load(userDrawable, avatar);
				// finalText shares the builder with formatContnt, so the prefix insert below also
				// changes formatContnt. The isEmpty check above keeps the prefix from being added
				// twice.
				finalText = formatContnt;
				// the leading ":" is replaced on screen by the user photo span
				String prefix = ":" + (type == 1 ? "「作者」" : "") + userNick + "：";
				finalText.insert(0, prefix);
				ForegroundColorSpan fcs = new ForegroundColorSpan(mAuthorColor);
				// EXCLUSIVE_INCLUSIVE means text typed at the end of the prefix also takes the
				// author color.
				finalText.setSpan(fcs, 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				PhotoMarginSpan photoMarginSpan = new PhotoMarginSpan(userDrawable, 0);
				// Only type 2 gets the sPhotoMarginRight gap after the photo; type 1 gets zero.
				photoMarginSpan.setMargins(0, (type == 1 ? 0 : sPhotoMarginRight));
				// The span covers just index 0, the leading ":".
				finalText.setSpan(photoMarginSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			if (finalText == null) {
				finalText = new SpannableStringBuilder();
			}
			finalText = formatContnt;
		}
		return finalText;
	}

	public int getType() {
		return type;
	}


	public boolean isShowUserPhoto() {
		return (type == 1 || type == 2);
	}
}
