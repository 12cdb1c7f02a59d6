package protect.privacy.security.app.lock.antivirus.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.StringUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

/**
 * Clear clipboard.
 */
public class ClipboardHelper {
	/**
	 * Caps the placeholder writes per clearing, and is also the modulus for the placeholder
	 * suffix.
	 */
	private static int maxCount = 20;
	private static boolean clearPending = false;
	private static long lastClearTime = 0;

	public static boolean hasClipContentToClean(){
		String content = getPrimaryData();
		if (StringUtils.isEmpty(content)){
			return false;
		}
		// "Empty_" clips and a single space are this class's own placeholders, so they do not
		// count as content to clean.
		if (content.startsWith("Empty_") || content.equals(" ")){
			return false;
		}
		return true;
	}

	/**
	 * Writes one placeholder clip, and each resulting clipboard change writes another until the
	 * counter reaches maxCount; then a final single-space clip is written. The counter starts at
	 * 1, so with maxCount 20 the listener writes 19 placeholders before the blank one. The
	 * listener then removes itself.
	 */
	public static void clearAllClipboardContent(Context context) {
		final AtomicInteger cleanCounter = new AtomicInteger(1);

		final ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (manager != null) {
			clearPending = true;
			manager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
				@Override
				public void onPrimaryClipChanged() {
					if (cleanCounter.get() < maxCount) {
						cleanCounter.getAndIncrement();

						// overwrite the clipboard again with an empty placeholder clip
						ClipData emptyClip = createEmptyClip();
						setClipSafely(manager, emptyClip);
					} else if (clearPending) {
						// Cleared before the last write, whose own change callback must end here.
						clearPending = false;
						manager.removePrimaryClipChangedListener(this);
						ClipData clipData = ClipData.newPlainText("_clean_clip_board_" + randomLabel(), " ");
						setClipSafely(manager, clipData);
						PreferenceUtils.setInt("privacy_content_change_count", 0);
						lastClearTime = System.currentTimeMillis();
					}
				}
			});

			ClipData emptyClip = createEmptyClip();
			setClipSafely(manager, emptyClip);
		}
	}

	private static ClipData createEmptyClip() {
		// A persisted counter makes the text cycle from Empty_0 to Empty_19.
		return ClipData.newPlainText("_clean_clip_board_" + randomLabel(), "Empty_" + PreferenceUtils.getAndIncrease("clipboard_clean_count") % maxCount);
	}

	public static String getPrimaryData() {
		// Off the main thread this returns "" without touching the clipboard.
		if (!ThreadUtils.isMainThread()) {
			return "";
		}

		ClipboardManager mClipboardManager = (ClipboardManager) ApplicationEx.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (mClipboardManager == null) {
			return "";
		}

		if (mClipboardManager.getPrimaryClip() != null) {
			CharSequence itemText = null;

			try {
				itemText = mClipboardManager.getPrimaryClip().getItemAt(0).coerceToText(ApplicationEx.getInstance());
			} catch (Exception e) {
			}

			if (itemText != null) {
				return itemText.toString();
			}
		}
		return "";
	}

	private static int randomLabel() {
		Random rand = new Random();
		return rand.nextInt(0xFFFFFF);
	}

	private static void setClipSafely(ClipboardManager manager, ClipData data) {
		try {
			manager.setPrimaryClip(data);
		} catch (Exception e) {
		}
	}
}
