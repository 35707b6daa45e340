/*
 * A FrameLayout that sizes itself to a fixed width-to-height ratio read from XML attributes, with
 * 4:3 as the default. Every constructor loads the ratio once through init, and onMeasure turns the
 * offered size into exact width and height specs before handing them to FrameLayout.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.utils.TapADLogger;

@Keep
public class FixedAspectRatioFrameLayout extends FrameLayout {

  private int mAspectRatioWidth;
  private int mAspectRatioHeight;

  public FixedAspectRatioFrameLayout(Context context) {
    super(context);
    init(context, null);
  }

  public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tapad_FixedAspectRatioFrameLayout);
    // The defaults of 4 and 3 apply when an attribute is absent or when no attrs are given, as in
    // the one-argument constructor, which passes null.
    mAspectRatioWidth = typedArray.getInt(R.styleable.tapad_FixedAspectRatioFrameLayout_tapad_aspectRatioWidth, 4);
    mAspectRatioHeight = typedArray.getInt(R.styleable.tapad_FixedAspectRatioFrameLayout_tapad_aspectRatioHeight, 3);

    TapADLogger.d("aspect ratio:(" + mAspectRatioWidth + "," + mAspectRatioHeight + ")");

    // The TypedArray must be recycled once its values are read.
    typedArray.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
    int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

    // Fits the largest box of the configured ratio inside the offered size; an UNSPECIFIED height
    // sets no bound. At 4:3 with 400x200 offered, 400*3/4 = 300 exceeds 200, so the result is
    // 266x200 after integer division.
    int calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth;

    int finalWidth, finalHeight;
    if (calculatedHeight > originalHeight && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight;
      finalHeight = originalHeight;
    } else {
      finalWidth = originalWidth;
      finalHeight = calculatedHeight;
    }

    // Both specs are EXACTLY, so FrameLayout takes these sizes and measures its children against
    // them.
    super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
  }
}
