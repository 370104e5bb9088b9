package com.lanrotor.anywhere.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host that Robolectric plays for the app: the screen, touch, keys, the activity stack that
 * the system keeps, and the outside apps (mail, phone, pickers) that the app starts. It adds
 * nothing to the app; the start command and the tests drive the app through it.
 */
public class Device {

	/** The tablet configuration (the app's values-sw600dp). */
	public static final String TABLET = "sw600dp-w1024dp-h600dp-large-land";

	/** An activity that the host started, with the one that asked for its result. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity parent;
		int requestCode;
		boolean resumed;
		Activity activity() { return controller.get(); }
	}

	/** The app's finishActivity(requestCode) calls, for settle to carry out: the asking activity and the code. */
	private static final List<Object[]> finishRequests = new ArrayList<>();

	private final List<Entry> stack = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	private final Set<Object> seen = new HashSet<>();
	private Activity pickRequester;
	private int pickRequestCode;
	/** The media store, whose files a pick of a path answers. */
	private Media media;
	private File shots;
	private int shotCount;
	/** Whether the app is in the background: the launcher, or another app, is in front. */
	private boolean background;
	/** The launcher, the task in front while the app is in the background. */
	private static final ComponentName LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
	private int toastsSeen;
	private Bitmap frame;

	private Device() {
	}

	/**
	 * Starts the app the way a phone (or a tablet) does: the launcher intent, or a VIEW intent
	 * for the given link; with a server (host:port), its settings point at that server first.
	 */
	public static Device start(boolean tablet, String link, String server) {
		if (tablet)
			RuntimeEnvironment.setQualifiers(TABLET);
		if (server != null)
			context().getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).edit().putString("AKD_SP_URL", server)
					.putString("AKD_SP_MWPURL", server).commit();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		finishRequests.clear();
		Device device = new Device();
		device.media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent intent = link == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setPackage(context().getPackageName());
		ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			throw new IllegalArgumentException("no activity of the app answers " + intent);
		intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		device.launch(intent, null, -1);
		device.settle();
		return device;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Writes a PNG of the screen at each show into this folder (null: none). */
	public void setShots(File folder) {
		shots = folder;
		if (folder != null)
			folder.mkdirs();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** The running activity of that class (topmost), or null. */
	public <T extends Activity> T activity(Class<T> type) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (type.isInstance(stack.get(i).activity()))
				return type.cast(stack.get(i).activity());
		return null;
	}

	// ------------------------------------------------------------------ the activity stack

	private void launch(Intent intent, Activity parent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = context().getPackageManager().resolveActivity(
					new Intent(intent).setPackage(context().getPackageName()), 0);
			if (info != null)
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if (component == null || !component.getPackageName().equals(context().getPackageName())) {
			outside(intent, parent, requestCode);
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// An activity started in the background brings the app's task to the front, as Android
		// did for the app's target versions.
		if (background)
			foreground();
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && top.activity().getClass() == type && launchMode(type) == ActivityInfo.LAUNCH_SINGLE_TOP) {
			top.controller.newIntent(intent);
			return;
		}
		if (top != null && top.resumed) {
			top.controller.pause();
			top.resumed = false;
		}
		Entry entry = new Entry();
		entry.parent = parent;
		entry.requestCode = requestCode;
		stack.add(entry);
		entry.controller = Robolectric.buildActivity(type, intent).setup();
		entry.resumed = true;
		if (top != null && !isDialog(entry.activity()) && !top.activity().isFinishing())
			top.controller.stop();
	}

	private static int launchMode(Class<?> type) {
		for (ActivityInfo info : packageActivities())
			if (info.name.equals(type.getName()))
				return info.launchMode;
		return ActivityInfo.LAUNCH_MULTIPLE;
	}

	private static ActivityInfo[] packageActivities() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(),
					android.content.pm.PackageManager.GET_ACTIVITIES).activities;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isDialog(Activity activity) {
		return activity.getWindow().isFloating();
	}

	/** An intent for another app: the host records it, and keeps a pick to answer it later. */
	private void outside(Intent intent, Activity parent, int requestCode) {
		Intent shown = intent;
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null)
			shown = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		StringBuilder text = new StringBuilder("intent: ").append(shown.getAction());
		if (shown.getData() != null)
			text.append(" data=").append(shown.getData());
		if (shown.getType() != null)
			text.append(" type=").append(shown.getType());
		if (shown.getExtras() != null)
			for (String key : shown.getExtras().keySet()) {
				Object value = shown.getExtras().get(key);
				text.append("\n    ").append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		events.add(text.toString());
		if (requestCode >= 0) {
			pickRequester = parent;
			pickRequestCode = requestCode;
		}
	}

	/**
	 * Answers the last pick of another app with this data: a URI, or a file's path, which the
	 * media store scans and answers by its content URI, as a device's file picker does.
	 */
	public void pick(String uri) {
		if (pickRequester == null)
			throw new IllegalStateException("no pick is waiting");
		Activity requester = pickRequester;
		pickRequester = null;
		Uri data = uri.contains(":") ? Uri.parse(uri) : media.scan(new File(uri));
		shadowOf(requester).callOnActivityResult(pickRequestCode, Activity.RESULT_OK, new Intent().setData(data));
		settle();
	}

	/** Runs the app's main looper and follows what it started and finished, until all is quiet. */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int round = 0; round < 50; round++) {
			// An activity starts right after the task that asked for it, as the system starts it
			// before the app's later messages.
			boolean changed = launchStarted();
			while (!looper.isIdle()) {
				tasks();
				onMainThread(looper::runOneTask);
				changed |= launchStarted();
			}
			for (Object[] asked : finishRequests)
				for (Entry entry : stack)
					if (entry.parent == asked[0] && entry.requestCode == (Integer) asked[1])
						entry.activity().finish();
			finishRequests.clear();
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				if (entry.activity().isFinishing()) {
					finish(entry);
					changed = true;
				}
			}
			Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (top != null && !top.resumed && !background) {
				top.controller.restart().resume();
				top.resumed = true;
				changed = true;
			}
			changed |= followOrientation();
			if (!changed)
				break;
		}
		collect();
	}

	/** An activity asks the system to finish the one that it started for that result. */
	static void finishRequested(Activity asking, int requestCode) {
		finishRequests.add(new Object[] { asking, requestCode });
	}

	/**
	 * Runs a task or a gesture on the app's main thread. What the app throws goes, as on Android,
	 * to the default uncaught-exception handler of the process; then it ends the command.
	 */
	private static void onMainThread(Runnable work) {
		try {
			work.run();
		} catch (RuntimeException | Error e) {
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			if (handler != null)
				handler.uncaughtException(Thread.currentThread(), e);
			throw e;
		}
	}

	/** Tells the app's ActivityManager which task is in front: the app's, with its top activity, or the launcher. */
	private void tasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = background || top() == null ? LAUNCHER : top().getComponentName();
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
	}

	private boolean launchStarted() {
		boolean launched = false;
		Activity anyone = top();
		IntentForResult started;
		while (anyone != null && (started = shadowOf(anyone).getNextStartedActivityForResult()) != null) {
			launch(started.intent, started.requestCode >= 0 ? requester() : top(), started.requestCode);
			launched = true;
		}
		return launched;
	}

	/** The activity that asked for a result: Android marks it when it starts one for a result. */
	private Activity requester() {
		try {
			Field asked = Activity.class.getDeclaredField("mStartedActivity");
			asked.setAccessible(true);
			for (int i = stack.size() - 1; i >= 0; i--)
				if (asked.getBoolean(stack.get(i).activity())) {
					asked.setBoolean(stack.get(i).activity(), false);
					return stack.get(i).activity();
				}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return top();
	}

	private void finish(Entry entry) {
		stack.remove(entry);
		if (entry.resumed)
			entry.controller.pause();
		entry.controller.stop().destroy();
		if (entry.parent != null && entry.requestCode >= 0 && stack.stream().anyMatch(e -> e.activity() == entry.parent)) {
			Activity child = entry.activity();
			shadowOf(entry.parent).callOnActivityResult(entry.requestCode,
					shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
	}

	/** The screen turns when the top activity asks for a fixed orientation. */
	private boolean followOrientation() {
		Activity top = top();
		if (top == null)
			return false;
		int asked = top.getRequestedOrientation();
		boolean land = isLandscape();
		if ((asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land)
				|| (asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land)) {
			turn();
			return true;
		}
		return false;
	}

	private static boolean isLandscape() {
		return context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void turn() {
		RuntimeEnvironment.setQualifiers(isLandscape() ? "+port" : "+land");
		Configuration config = context().getResources().getConfiguration();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity before = stack.get(i).activity();
			stack.get(i).controller.configurationChange(new Configuration(config));
			for (Entry entry : stack)
				if (entry.parent == before)
					entry.parent = stack.get(i).activity();
		}
	}

	// ------------------------------------------------------------------ commands

	/** Turns the device, unless the app holds its screen in one orientation. */
	public String rotate() {
		int asked = top().getRequestedOrientation();
		if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			return "the screen is held in its orientation";
		turn();
		settle();
		return isLandscape() ? "landscape" : "portrait";
	}

	/**
	 * Lets the given time pass: the app's looper, its timers and the network run meanwhile. The
	 * looper's clock follows the wall clock, which the app also reads (new Date()).
	 */
	public void waitFor(double seconds) {
		long last = System.currentTimeMillis();
		long end = last + (long) (seconds * 1000);
		while (last < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			long now = System.currentTimeMillis();
			long step = now - last;
			onMainThread(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)));
			last = now;
			settle();
			frame();
		}
	}

	/**
	 * The screen draws a frame of each window that has changed since it last drew: view animations
	 * start and move, and views that go with one leave, only as the screen draws. The frame's time
	 * is set as the system's ViewRootImpl sets it before it draws.
	 */
	private void frame() {
		for (View root : windows(false)) {
			frameTime(root);
			if (root.getWidth() <= 0 || root.getHeight() <= 0 || !root.isDirty())
				continue;
			if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
				frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(frame));
		}
	}

	private static void frameTime(View root) {
		Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
		if (attachInfo != null)
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
	}

	/** Lets time pass until the condition holds, at most the given time; tells whether it holds. */
	public boolean waitUntil(java.util.function.BooleanSupplier condition, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			waitFor(0.1);
		}
		return true;
	}

	/** Closes every activity, as the system does when the app's task goes. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).activity().finish();
		settle();
	}

	/** A view of the screen by its id name: the topmost window that holds it. */
	public View find(String idName) {
		return find(idName, windows(true));
	}

	/** A view that a touch can reach: only the topmost window takes touches. */
	private View touchable(String idName) {
		return find(idName, windows(true).subList(0, 1));
	}

	private static View find(String idName, List<View> roots) {
		int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
		if (id == 0)
			throw new IllegalArgumentException("no id " + idName);
		for (View root : roots) {
			View view = root.findViewById(id);
			if (view != null && view.isShown())
				return view;
		}
		throw new IllegalStateException("no visible view " + idName + " in the topmost window");
	}

	public void tap(String idName) {
		View view = touchable(idName);
		if (!view.isEnabled())
			throw new IllegalStateException(idName + " is disabled");
		onMainThread(view::performClick);
		settle();
	}

	public void type(String idName, String text) {
		View view = touchable(idName);
		if (!(view instanceof EditText) || !view.isEnabled())
			throw new IllegalStateException(idName + " takes no text");
		onMainThread(() -> ((EditText) view).setText(text));
		settle();
	}

	/** The keyboard's action key (Go, Send...) in the field. */
	public void ime(String idName) {
		View view = touchable(idName);
		if (!(view instanceof TextView))
			throw new IllegalStateException(idName + " has no keyboard");
		TextView field = (TextView) view;
		onMainThread(() -> field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION));
		settle();
	}

	public void item(String idName, int position) {
		View view = touchable(idName);
		if (!(view instanceof AdapterView))
			throw new IllegalStateException(idName + " is no list");
		AdapterView<?> list = (AdapterView<?>) view;
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		if (position < 0 || position >= adapter.getCount())
			throw new IllegalStateException(idName + " has " + adapter.getCount() + " rows");
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			row = adapter.getView(position, null, list);
		// A row that takes its own clicks (a footer with a listener) gets the touch, not the list.
		View tapped = row;
		if (row.hasOnClickListeners())
			onMainThread(tapped::performClick);
		else
			onMainThread(() -> list.performItemClick(tapped, position, adapter.getItemId(position)));
		settle();
	}

	/** Opens the options menu and chooses the item, as the menu key then a tap would. */
	public void menu(String idName) {
		Activity activity = top();
		int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		if (!activity.onCreateOptionsMenu(menu) || !activity.onPrepareOptionsMenu(menu)
				|| !activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu))
			throw new IllegalStateException("the menu does not open");
		MenuItem item = menu.findItem(id);
		if (item == null || !item.isVisible() || !item.isEnabled())
			throw new IllegalStateException("the menu holds no item " + idName);
		onMainThread(() -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
		settle();
	}

	/** The home key: the app goes to the background, its visible activities are paused and stopped. */
	public void home() {
		if (background)
			return;
		background = true;
		List<Entry> visible = visible();
		for (Entry entry : visible)
			if (entry.resumed) {
				entry.controller.pause();
				entry.resumed = false;
			}
		for (Entry entry : visible)
			entry.controller.stop();
		settle();
	}

	/** The recent-apps switcher: the app comes back to the front where it was left. */
	public void resume() {
		if (!background)
			return;
		foreground();
		settle();
	}

	private void foreground() {
		background = false;
		List<Entry> visible = visible();
		for (int i = visible.size() - 1; i >= 0; i--)
			visible.get(i).controller.restart();
		Entry top = stack.get(stack.size() - 1);
		top.controller.resume();
		top.resumed = true;
	}

	/** The activities on screen, topmost first: the top one and those under dialogs, down to the first opaque one. */
	private List<Entry> visible() {
		List<Entry> visible = new ArrayList<>();
		for (int i = stack.size() - 1; i >= 0; i--) {
			visible.add(stack.get(i));
			if (!isDialog(stack.get(i).activity()))
				break;
		}
		return visible;
	}

	/** Taps the last notification: its PendingIntent is sent, as the notification shade does. */
	public void notification() {
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		if (all.isEmpty() || all.get(all.size() - 1).contentIntent == null)
			throw new IllegalStateException("no notification to tap");
		try {
			all.get(all.size() - 1).contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException("the notification's intent is cancelled");
		}
		settle();
	}

	/** The key goes to the topmost showing dialog first, as the system sends it, else to the activity. */
	public void back() {
		Window.Callback target = top();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && onScreen(dialog))
				target = dialog;
		Window.Callback window = target;
		onMainThread(() -> {
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
		settle();
	}

	// ------------------------------------------------------------------ gestures

	/**
	 * A quick stroke of one finger across the middle of the view, in that direction (left, right,
	 * up or down): a fling.
	 */
	public void swipe(View view, String direction) {
		float dx = 0, dy = 0;
		switch (direction) {
		case "left": dx = -0.3f * view.getWidth(); break;
		case "right": dx = 0.3f * view.getWidth(); break;
		case "up": dy = -0.3f * view.getHeight(); break;
		case "down": dy = 0.3f * view.getHeight(); break;
		default: throw new IllegalArgumentException("a swipe goes left, right, up or down");
		}
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		stroke(view, x - dx, y - dy, x + dx, y + dy, 5, 10, 10);
	}

	/** One finger moves slowly by dx,dy from the middle of the view, and stops before it lifts: no fling. */
	public void drag(View view, float dx, float dy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		stroke(view, x, y, x + dx, y + dy, 10, 50, 300);
	}

	/** A tap of one finger on the middle of the view, through the touch path (tap clicks the view instead). */
	public void touch(View view) {
		stroke(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f, 0, 0, 50);
	}

	/**
	 * Two fingers on either side of the middle of the view move apart (factor above 1: zoom in) or
	 * together (below 1), so that their distance changes by that factor once the gesture is seen as
	 * a pinch; their first move passes the touch slop.
	 */
	public void pinch(View view, float factor) {
		ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
		float slop = configuration.getScaledTouchSlop() * 2 + 2;
		float span = configuration.getScaledMinimumScalingSpan() * 1.25f / Math.min(1, factor);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		fingers(view, down, MotionEvent.ACTION_DOWN, x, y, span + (factor >= 1 ? -slop : slop));
		fingers(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y,
				span + (factor >= 1 ? -slop : slop));
		for (int i = 0; i <= 10; i++)
			fingers(view, down, MotionEvent.ACTION_MOVE, x, y, span * (1 + (factor - 1) * i / 10));
		fingers(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, span * factor);
		fingers(view, down, MotionEvent.ACTION_UP, x, y, span * factor);
		settle();
	}

	/** One finger from x0,y0 to x1,y1 of the view, in steps; it lifts after holding still for a while. */
	private void stroke(View view, float x0, float y0, float x1, float y1, int steps, long stepMillis, long holdMillis) {
		long down = SystemClock.uptimeMillis();
		dispatch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++)
			dispatch(view, MotionEvent.obtain(down, later(stepMillis), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps,
					y0 + (y1 - y0) * i / steps, 0));
		dispatch(view, MotionEvent.obtain(down, later(holdMillis), MotionEvent.ACTION_UP, x1, y1, 0));
		settle();
	}

	/** Two fingers at distance apart, on a line through x,y of the view; the second is the one that comes and goes. */
	private void fingers(View view, long down, int action, float x, float y, float distance) {
		boolean one = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[one ? 1 : 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[properties.length];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -distance : distance) / 2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		dispatch(view, MotionEvent.obtain(down, later(20), action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** Lets the time pass on the app's clock, as it does between two touch events; answers the time. */
	private static long later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return SystemClock.uptimeMillis();
	}

	/** The event, in the coordinates of the view, goes to the view's window as the screen sends it. */
	private static void dispatch(View view, MotionEvent event) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		event.offsetLocation(location[0], location[1]);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	// ------------------------------------------------------------------ what the screen shows

	/** The windows of the screen, topmost first: shown dialogs, then activities down to the first opaque one. */
	private List<View> windows(boolean topmostFirst) {
		List<View> roots = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView()) && onScreen(dialog))
				roots.add(0, dialog.getWindow().getDecorView());
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).activity();
			roots.add(activity.getWindow().getDecorView());
			if (!isDialog(activity))
				break;
		}
		if (!topmostFirst)
			java.util.Collections.reverse(roots);
		return roots;
	}

	/** Whether the dialog's activity is still there: the system removes the windows of a destroyed activity. */
	private boolean onScreen(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity))
			context = ((android.content.ContextWrapper) context).getBaseContext();
		Context owner = context;
		return !(owner instanceof Activity) || stack.stream().anyMatch(e -> e.activity() == owner);
	}

	/** The toasts, dialogs, notifications and outside intents since the last call. */
	private void collect() {
		// A toast that is shown again (with another text) counts again.
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++)
			events.add("toast: " + toastText(toasts.get(toastsSeen)));
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (seen.add(dialog))
				events.add("dialog: " + texts(dialog.getWindow().getDecorView()).trim().replace("\n", " |"));
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications())
			if (seen.add(notification))
				events.add("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + ": "
						+ notification.extras.get(Notification.EXTRA_TEXT));
	}

	private static String toastText(Toast toast) {
		View view = toast.getView();
		if (view != null)
			return texts(view).trim();
		try {
			// Robolectric keeps a text toast's text in its shadow.
			Field field = ShadowToast.class.getDeclaredField("text");
			field.setAccessible(true);
			return String.valueOf(field.get(shadowOf(toast)));
		} catch (ReflectiveOperationException e) {
			return "?";
		}
	}

	/** What the screen shows, and what happened since the last show. */
	public String show() {
		collect();
		StringBuilder out = new StringBuilder();
		Activity top = top();
		out.append("activity: ").append(top == null ? "none" : top.getClass().getSimpleName());
		out.append(isLandscape() ? " (landscape)" : " (portrait)").append(background ? " in the background" : "").append('\n');
		List<View> windows = windows(false);
		for (View root : windows) {
			if (windows.size() > 1)
				out.append("window: ").append(label(root)).append('\n');
			out.append(texts(root));
		}
		for (String event : events)
			out.append(event).append('\n');
		events.clear();
		if (shots != null && top != null)
			out.append("screen: ").append(screenshot()).append('\n');
		return out.toString();
	}

	private String label(View root) {
		for (Entry entry : stack)
			if (entry.activity().getWindow().getDecorView() == root)
				return entry.activity().getClass().getSimpleName();
		return "dialog";
	}

	/** The texts of the visible views, with their id names. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		texts(root, out, "");
		return out.toString();
	}

	private static void texts(View view, StringBuilder out, String row) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String name = idName(view);
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
					: view instanceof EditText ? "[edit] " : "";
			String value = text.getText().toString();
			if (value.isEmpty() && text.getHint() != null)
				value = "(" + text.getHint() + ")";
			if (!value.isEmpty() || name != null)
				out.append("  ").append(row).append(name == null ? "-" : name).append(": ").append(kind).append(value)
						.append(view.isEnabled() ? "" : " (disabled)").append('\n');
		} else if (view instanceof ImageView && name != null && view.isClickable()) {
			CharSequence description = view.getContentDescription();
			out.append("  ").append(row).append(name).append(": [image").append(description == null ? "" : " " + description)
					.append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			boolean list = view instanceof AdapterView;
			if (list)
				out.append("  ").append(name).append(": ").append(((AdapterView<?>) view).getCount()).append(" rows\n");
			for (int i = 0; i < group.getChildCount(); i++)
				texts(group.getChildAt(i), out, list ? row + name + "[" + (((AdapterView<?>) view).getFirstVisiblePosition() + i) + "] " : row);
		}
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID)
			return null;
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A PNG of the screen: the activities and dialogs drawn over each other. */
	private String screenshot() {
		View base = windows(false).get(0);
		int width = Math.max(1, base.getWidth());
		int height = Math.max(1, base.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		boolean first = true;
		for (View root : windows(false)) {
			frameTime(root);
			if (!first) {
				canvas.drawColor(0x99000000);
				canvas.save();
				canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
			}
			root.draw(canvas);
			if (!first)
				canvas.restore();
			first = false;
		}
		File file = new File(shots, String.format("%03d-%s.png", ++shotCount, top().getClass().getSimpleName()));
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (IOException e) {
			return "not written: " + e;
		}
		return file.getPath();
	}
}
