/*
 * Shows a full-screen translucent progress dialog whose content init builds from the current Mode
 * inside one lazily created RelativeLayout container. Each constructor sets the context and mode,
 * installs a key listener that consumes every key, and then calls init. Public setters wrap their
 * work in a Runnable sent through runOnUithread, so the context must be an Activity.
 * setProgressMode and setAttributes drop the container and rebuild it. setProgress, spin and
 * setLoadingText act only on the progress widget the current mode created.
 */
package com.ec.zizera.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.zizera.R;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ProgressWheel;
import com.ec.zizera.ui.ZCustomProgress;
import com.ec.zizera.util.UIUtils;
import com.koushikdutta.ion.Ion;

/**
 * Silences deprecation warnings for calls such as Resources.getColor(int) in the INDETERMINATE
 * layout.
 */
@SuppressWarnings("deprecation")
public class ZProgressView extends Dialog 
{
	
		
		/**
		 * Circular wheel, created only when init runs in CIRCULAR mode; setProgressMode clears it
		 * before rebuilding.
		 */
		ProgressWheel mProgress;
		Context mContext;
		/**
		 * Horizontal bar, created only in HORIZONTAL mode; setProgress uses it only when mProgress
		 * is null.
		 */
		ProgressBar horizontalProgress;
		/**
		 * Container handed out by getContainer; setting it to null makes the next getContainer
		 * call build a fresh one.
		 */
		RelativeLayout root;
		AttributeSet mAttributeSet;
		/**
		 * Status text, created in INDETERMINATE and FLOWER modes and revealed by
		 * setProcessingVisibile.
		 */
		TextView txtProcess;
		/**
		 * Layouts that init can build; a name passed to the String constructor must match a
		 * constant exactly, case included, for example "HORIZONTAL".
		 */
		public enum Mode
		{
			/** Indeterminate mode */
			INDETERMINATE,
			
			/** Circular mode */
			CIRCULAR,

			HORIZONTAL,
			
			FLOWER,
			
			CIRCULAR_WITH_BACKGROUND;
		}
		
		/**
		 * Field initializers run after super returns and before each constructor body, so the
		 * String constructor can still replace this default before init.
		 */
		Mode mMode=Mode.CIRCULAR;
		
		
	 	

	/**
	 * @param context
	 */
	public ZProgressView(Context context)
	{
		// The platform translucent full-screen theme without a title bar lets the container
		// overlay the whole screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		Logger.log("Progress view "+mMode);
		// Returning true consumes every key, back included, so the user cannot dismiss the dialog
		// with keys.
		setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
			{
				return true;
			}
		});
		init();
	}
	
	/**
	 * @param context
	 */
	public ZProgressView(Context context, AttributeSet  attributeSet)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.mAttributeSet = attributeSet;
		Logger.log("Progress view "+mMode);
		setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
			{
				return true;
			}
		});
		init();
	}

	/**
	 * @param context
	 */
	public ZProgressView(Context context, String mode)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		// A null mode keeps CIRCULAR; an unknown name such as "SPINNER" makes valueOf throw, and
		// the catch also falls back to CIRCULAR.
		if(mode != null)
		{
				try{
					mMode = Mode.valueOf(mode);
				}
				catch(IllegalArgumentException e) {
					mMode = Mode.CIRCULAR;
				}
		}
		
		Logger.log("Progress view "+mMode);
		setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
			{
				return true;
			}
		});
		init();
	}
	
	/**
	 * Builds the view tree for mMode and sets the container as the content view. Every case adds
	 * to getContainer, so a caller that rebuilds must null root first or the new views are added
	 * beside the old ones.
	 */
	protected void init()
	{
		switch (mMode)
		{
		case INDETERMINATE:
			
			// Horizontal row: a large spinner sized by UIUtils.toPix(34), then the status text
			// with 25 px left padding; the text and the row both use lp, which is vertically
			// centered.
			LinearLayout ll = new LinearLayout(ZizeraApplication.getContext());
			
			ZCustomProgress progress =new ZCustomProgress(ZizeraApplication.getContext(), null, android.R.attr.progressBarStyleLarge);
			progress.setVisibility(View.VISIBLE);
			int size = (int)UIUtils.toPix(34, ZizeraApplication.getContext());
			progress.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			ll.addView(progress);
			txtProcess = new TextView(ZizeraApplication.getContext());
			txtProcess.setTextColor(ZizeraApplication.getContext().getResources().getColor(android.R.color.black));
			txtProcess.setPadding(25, 0, 0, 0);
			ll.addView(txtProcess,lp );
			getContainer().addView(ll, lp);
			setContentView(getContainer());
			
			
			break;

		case CIRCULAR:
			// Attributes from setAttributes or the two-argument constructor style the wheel, and
			// R.dimen.circular_progressbar_size sets both its width and height.
			if (mAttributeSet != null)
				mProgress = new ProgressWheel(mContext, mAttributeSet);
			else
				mProgress = new ProgressWheel(mContext);
			mProgress.setLayoutParams(new ViewGroup.LayoutParams(
					mContext.getResources()
							.getDimensionPixelSize(R.dimen.circular_progressbar_size),
					mContext.getResources()
							.getDimensionPixelSize(R.dimen.circular_progressbar_size)));
			
			getContainer().addView(mProgress);
			setContentView(getContainer());
			break;

		case HORIZONTAL:
			// Inflated without a parent, so the layout params set next alone decide its width and
			// height.
			horizontalProgress = (ProgressBar) LayoutInflater.from(getContext())
					.inflate(R.layout.horizontal_progressbar, null);
			horizontalProgress.setLayoutParams(new ViewGroup.LayoutParams(
					mContext.getResources()
							.getDimensionPixelSize(R.dimen.horizontal_progressbar_width),
					mContext.getResources()
							.getDimensionPixelSize(R.dimen.horizontal_progressbar_height)));
			getContainer().addView(horizontalProgress);
			setContentView(getContainer());
			break;
			
		case FLOWER:
			
			View view = getLayoutInflater().inflate(R.layout.indeterminate_progress_layout,null);
			ImageView loader = (ImageView)view.findViewById(R.id.loader);
			txtProcess = (TextView)view.findViewById(R.id.txt_prepare);
			// Ion loads the loader drawable into the ImageView through an android.resource URI
			// built from the package name and the resource id.
			Ion.with(loader).load("android.resource://"+ZizeraApplication.getContext().getPackageName() +"/"+R.drawable.loader);
			getContainer().addView(view);
			setContentView(getContainer());
			break;
			
        case CIRCULAR_WITH_BACKGROUND:
			
			RelativeLayout relativeLayout = new RelativeLayout(ZizeraApplication.getContext());
			
			// The card is UIUtils.toPix(90) wide and toPix(60) tall, white, with corner radius 6
			// and a 1 px gray stroke; the spinner is centered inside it.
			int get_height = (int) UIUtils.toPix(60, ZizeraApplication.getContext());
			int get_width = (int) UIUtils.toPix(90, ZizeraApplication.getContext());
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(get_width,get_height));
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(6);
			background.setStroke(1, Color.rgb(168, 168, 168));
			relativeLayout.setBackground(background);
			relativeLayout.setMinimumWidth(get_width);
			relativeLayout.setMinimumHeight(get_height);
			
			
			ZCustomProgress progressBar =new ZCustomProgress(ZizeraApplication.getContext(), null, android.R.attr.progressBarStyleLarge);
			progressBar.setVisibility(View.VISIBLE);
			int sizePix = (int)UIUtils.toPix(34, ZizeraApplication.getContext());
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(sizePix,sizePix);
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			progressBar.setLayoutParams(relativeParams);
			relativeLayout.addView(progressBar);
			LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			getContainer().addView(relativeLayout, parentParams);
			setContentView(getContainer());
			
			
			
			break;
		}
	}
	
	/**
	 * Replaces everything in the container with the given view on the UI thread; mode fields such
	 * as mProgress are left untouched.
	 */
	public void setProgressView(final View view)
	{
		runOnUithread(new Runnable()
		{
			public void run() {
				
				getContainer().removeAllViews();
				getContainer().addView(view);
				setContentView(getContainer());
				
		}

	});
	}
	
	public void setAttributes(final AttributeSet  attributeSet)
	{
		runOnUithread(new Runnable()
		{
			public void run() {
				
				// Dropping root before init makes getContainer create a new container for the
				// views rebuilt in the current mode.
				root = null;
				mAttributeSet = attributeSet;
				init();
				
			}
		});
	}
	
	protected ViewGroup getContainer()
	{
		if (root == null)
		{
			root = new RelativeLayout(mContext);
			root.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			root.setGravity(Gravity.CENTER);
			root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		}
		return root;
	}
	
	public void setProgressMode(final Mode mode)
	{
		runOnUithread(new Runnable()
		{
			public void run() {
				
				// Both progress widgets are cleared so that setProgress and spin cannot reach a
				// widget from the previous mode; init then recreates only the one the new mode
				// needs.
				mMode = mode;
				root = null;
				mProgress = null;
				horizontalProgress = null;
				init();
				
			}
		});
	}
	
	public void setGravity(final int gravity)
	{
		runOnUithread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// TOP and BOTTOM set the vertical placement and any other value centers, with
				// horizontal centering reapplied in every case; root is non-null here because
				// every init branch creates it.
				switch (gravity)
				{
				case Gravity.TOP:
					root.setGravity(Gravity.TOP);
					root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					break;
				case Gravity.BOTTOM:
					root.setGravity(Gravity.BOTTOM);
					root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					break;
				
				default:
					root.setGravity(Gravity.CENTER);
					root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					break;
				}
				
			}
		});
	}
	
	public void setPadding(final int left, final int top, final int right, final int bottom)
	{
		runOnUithread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Padding in pixels on the container, which shifts where the centered progress
				// content sits.
				root.setPadding(left, top, right, bottom);
				
			}
		});
	}
	
	public void setProgress(final int value)
	{
		
		runOnUithread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.log("Calling setProgress :"+value);
				// The wheel takes priority; in modes that create neither widget, such as FLOWER,
				// the value is only logged.
				if (mProgress != null)
					mProgress.setProgress(value);
					
				else if (horizontalProgress != null)
					horizontalProgress.setProgress(value);
			}
		});
	}
	
	public void spin()
	{
		runOnUithread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Only the CIRCULAR wheel can spin; other modes ignore this call.
				if (mProgress != null)
					mProgress.spin();
			}
		});
	}

	
	public void setLoadingText(final String text)
	{
		runOnUithread(new Runnable()
		{

			@Override
			public void run() {
				
				// Only the wheel shows this text; in INDETERMINATE and FLOWER modes,
				// setProcessingVisibile fills txtProcess instead.
				if (mProgress != null)
				{
					mProgress.setText(text);
				}
			}
		});
	}
	
	public void setProcessingVisibile(final int visibility)
	{
		runOnUithread(new Runnable()
		{

			@Override
			public void run() {
				// Only VISIBLE is handled; any other value, such as GONE, changes nothing, and
				// modes without txtProcess ignore the call. The text comes from the
				// app.PROCESS_MESSAGE resource key.
				if (visibility == View.VISIBLE)
				{
					if (txtProcess != null)
					{
						txtProcess.setVisibility(View.VISIBLE);
						txtProcess.setText(ResourceLoader.getString("app.PROCESS_MESSAGE"));
					}
				}
			}
		});
	}
	

	
	/**
	 * Precondition: mContext must be an Activity, or the cast throws ClassCastException;
	 * runOnUiThread runs the task at once when already on the UI thread and otherwise posts it.
	 */
	protected void runOnUithread(Runnable runnable)
	{
		((Activity)mContext).runOnUiThread(runnable);
	}
	
}
