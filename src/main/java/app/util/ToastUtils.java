/*
 * Shows HTML-formatted messages in one shared custom Toast. The first call inflates the layout,
 * may hide its image, sets the text size and works out a vertical offset. Later calls reuse that
 * Toast and change only its text and duration, so showImage, alignTop, extraYOffset and textSize
 * take effect only on the first call. The lock keeps building, updating and showing from
 * interleaving across threads.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.jalvanor.ncleaner.R;


public class ToastUtils {
	public static Toast toast;
	public static final Object toastLock = new Object();

	public static void showToast(Context context, String message, int duration) {
		showCustomToast(context, message, true, false, 0, 0, duration);
	}

	@SuppressLint("ObsoleteSdkInt")
	public static void showCustomToast(Context context, final String message, boolean showImage, boolean alignTop, int extraYOffset, int textSize, int duration) {
        // A null or empty message shows nothing and leaves the shared toast as it was.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // The application context is kept so that the static toast does not hold on to a caller's
        // activity.
        final Context ctx = context.getApplicationContext();

		synchronized (toastLock) {
			if (toast != null) {
				View toastContent = toast.getView();
				// When the reused toast has no view, only its duration changes.
				if (toastContent != null) {
					// 把消息打印到屏幕上
					TextView tv = toastContent.findViewById(android.R.id.content);
					tv.setText(Html.fromHtml(message));
				}
				toast.setDuration(duration);
			} else {
                // 自定义Toast布局
                View toastContent = View.inflate(ctx, R.layout.view_toast, null);
                View toastImage = toastContent.findViewById(R.id.image);
                if (!showImage && toastImage != null) {
                    toastImage.setVisibility(View.GONE);
                }
                // 把消息打印到屏幕上
                TextView tv = toastContent.findViewById(android.R.id.content);
                tv.setText(Html.fromHtml(message));
                // A size of zero or less keeps the layout's own text size.
                if (textSize > 0) {
                    tv.setTextSize(textSize);
                }
                //计算纵向偏移: (屏幕高 - 283dp) / 2 减去内容高度, 再取一半并加上传入的偏移量
                toastContent.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
                int screenHeight = displayMetrics.heightPixels;
                int viewHeight = AppUtils.dpToPx(ctx, 283.0F);
                // For example, with a 1920 px screen, 283 dp at density 3 = 849 px and a measured
                // height of 150: (1920 - 849) / 2 = 535, minus 150 = 385, halved to 192, then
                // extraYOffset is added.
                int yOffset = (screenHeight - viewHeight) / 2 - toastContent.getMeasuredHeight();

                yOffset /= 2;
                yOffset += extraYOffset;

                // Created once and stored in the static field, so every later call takes the reuse
                // branch.
                toast = new Toast(ctx);
                toast.setView(toastContent);
                toast.setDuration(duration);
                // The offset is measured from the chosen edge, top or bottom.
                toast.setGravity(alignTop ? Gravity.TOP : Gravity.BOTTOM, 0, yOffset);
            }

            // 调用toast.show()方法显示
            toast.show();
        }
    }
}
