/*
 * A vertical compound view that shows a title above a message. The constructor inflates
 * control_view into itself, then inflates spinner_text into that layout's content group. It keeps
 * both text views so that setTitle and setMessage can change their text later.
 */
package com.pridalin.cam;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalin.R;

public class MessageView extends LinearLayout {

	private TextView title;
	
	private TextView message;
	
	public MessageView(Context context) {
		this(context, null);
	}

	public MessageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.control_view, this);
		ViewGroup content = findViewById(R.id.content);
		LayoutInflater.from(context).inflate(R.layout.spinner_text, content);
		title = findViewById(R.id.title); // look for TextView with the correct id
		// Child 0 is the new view only if content had no children before the second inflate,
		// because inflating appends. The cast also needs spinner_text's root to be a TextView.
		message = (TextView) content.getChildAt(0); // the view inflated from spinner_text is the first child of content
	}

	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}

	public void setMessage(String messageStr) {
		message.setText(messageStr);
	}
}
