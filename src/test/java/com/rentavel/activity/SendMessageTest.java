/*
 * Tests SendMessageActivity: choosing teachers, adding images from a camera folder through
 * ImageChoose2 or from the camera, removing one, and sending. Other tests cover the checks that
 * stop a send and the outcomes of the image upload. open signs in and starts the screen from the
 * main menu. start first resets the static image names and the shared ThumbnailContainer, both of
 * which outlive an activity. returnTo replays the stop, result and restart a screen goes through
 * when a screen it started finishes. SchoolServer records sent messages and uploads, which the
 * tests read back.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.image.ImageChoose2;
import com.rentavel.image.ImagePagerActivity;
import com.rentavel.model.TeacherInfo;
import com.rentavel.model.ThumbnailContainer;
import com.rentavel.utils.IOUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import schoolserver.SchoolServer;

public class SendMessageTest extends AppTestCase {

	/**
	 * Kept so returnTo can pause, stop and restart the same screen around a delivered result.
	 */
	private ActivityController<SendMessageActivity> controller;
	private SendMessageActivity send;

	@Test
	public void sendsToBothTeachersWithImagesFromPickerAndCamera() throws Exception {
		cameraFolder(3);
		open();
		chooseTeachers(0, 1);
		assertEquals("多教师", text(R.id.activity_send_message_teachers_tv));
		type("春游", "孩子想参加春游");

		// Three pictures and six free places, so all three ticked cells are kept.
		assertEquals(3, pickPhotos(6, 3, 0, 1, 2)); // all three fit
		mediaProvider();
		tapGrid(grid().getCount() - 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.custom_popupwindow_addimage_camera).performClick();
		Intent capture = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real jpeg is written at the output path the app chose, then OK is returned, as a
		// camera would do.
		jpeg(new File(output.getPath()));
		returnTo(capture, Activity.RESULT_OK, null);
		// 3 picked + 1 from the camera = 4 images, plus the add cell = 5.
		assertEquals(5, grid().getCount()); // 4 images + the add cell

		// The chooser now shows four pictures. With room for 2, only two of the three ticks are
		// kept, and pickPhotos expects the limit toast.
		assertEquals(2, pickPhotos(2, 4, 0, 1, 2)); // the camera's too; only two more fit
		assertEquals(6, grid().getCount()); // 6 images, no add cell

		tapGrid(0);
		Intent viewer = waitForStarted(send);
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(6, viewer.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES").length);
		// Long-pressing the last of six images and confirming leaves five images, so the add cell
		// returns: 6 cells.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(5), 5, 5);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(6, grid().getCount()); // 5 images + the add cell again

		sendMenu();
		waitForToast("发送消息成功");
		assertTrue(send.isFinishing());
		List<SchoolServer.SentMessage> sent = SchoolServer.messages();
		assertEquals(1, sent.size());
		assertEquals("春游", sent.get(0).title());
		assertEquals("孩子想参加春游", sent.get(0).content());
		// Both teachers are addressed by their server ids.
		assertEquals(List.of(501, 502), sent.get(0).targetIds());
		assertEquals(5, SchoolServer.uploadedImages().size());
		// The message names exactly the uploaded images, in the same order.
		assertEquals(SchoolServer.uploadedImages(), sent.get(0).imgUrls());
	}

	/** A head teacher the server gives no id can't be chosen; the assistant still can. */
	@Test
	public void aHeadTeacherWithoutAnIdIsNotAddressed() {
		open();
		// The head teacher's id is the string "null"; ticking both rows leaves only the assistant
		// chosen.
		send.changeUi(new ArrayList<TeacherInfo>(List.of(new TeacherInfo("null", "陈老师", "502", "刘老师"))));
		tickTeachers(0, 1);
		assertEquals("刘老师", text(R.id.activity_send_message_teachers_tv));
		type("标题", "内容");
		sendMenu();
		waitForToast("发送消息成功");
		assertEquals(List.of(502), SchoolServer.messages().get(0).targetIds());
	}

	/** The add cell comes back when an image is removed by position, and setting the images keeps it. */
	@Test
	public void theImageContainerKeepsItsAddCell() {
		ThumbnailContainer box = ThumbnailContainer.getInstance();
		box.clear();
		box.addAll(new ArrayList<String>(List.of("a", "b", "c", "d", "e", "f")));
		assertFalse(ThumbnailContainer.allowAdd());
		box.remove(0);
		// Six images leave no room; removing one leaves room for exactly one.
		assertEquals(1, (int) box.getAllowAddSize());
		ThumbnailContainer.setSelectImage(ThumbnailContainer.getSelectImage());
		// getSelectImages lists the images followed by "add" whenever there is room.
		assertArrayEquals(new String[] {"b", "c", "d", "e", "f", "add"}, box.getSelectImages());
		ThumbnailContainer.setSelectImage(new ArrayList<String>(List.of("x")));
		assertArrayEquals(new String[] {"x", "add"}, box.getSelectImages());
	}

	@Test
	public void mistakesSendNothing() {
		open();
		type("", "内容");
		sendMenu();
		// The checks run in order, so each fixed mistake exposes the next one.
		assertEquals("标题不能为空", latestToast());
		type("标题", "");
		sendMenu();
		assertEquals("内容不能为空", latestToast());
		type("标题", "内容");
		sendMenu();
		assertEquals("请选择教师!", latestToast());
		assertTrue(SchoolServer.messages().isEmpty());
	}

	/** An upload without a usable answer is recorded as the image "shibai" and the message still goes. */
	@Test
	public void uploadWithoutAnAnswerIsPublishedUnderThePlaceholderName() throws Exception {
		SchoolServer.setUploadFails(true);
		sendOnePhoto();
		waitForToast("发送消息成功");
		assertEquals(List.of("shibai"), SchoolServer.messages().get(0).imgUrls());
		// Nothing is recorded as uploaded, yet the message still names one image.
		assertTrue(SchoolServer.uploadedImages().isEmpty());
	}

	@Test
	public void refusedImageSendsNothing() throws Exception {
		SchoolServer.setUploadRefused(true);
		sendOnePhoto();
		waitForToast("图片上传失败，请重新上传！");
		assertFalse(send.isFinishing());
		assertTrue(SchoolServer.messages().isEmpty());
	}

	@Test
	public void replyToANoticeIsAddressedToItsSender() {
		signIn();
		// Extras as a reply from a notice carries them: flags 1 with the sender's id and name
		// preset the recipient, so no teacher dialog is needed.
		Intent reply = new Intent().putExtra("flags", 1).putExtra("senderId", 502).putExtra("senderName", "刘老师");
		start(reply);
		assertEquals("刘老师", text(R.id.activity_send_message_teachers_tv));
		type("回复", "收到");
		sendMenu();
		waitForToast("发送消息成功");
		assertEquals(List.of(502), SchoolServer.messages().get(0).targetIds());
	}

	// ------------------------------------------------------------------ steps

	private void sendOnePhoto() throws Exception {
		cameraFolder(1);
		open();
		chooseTeachers(0);
		assertEquals("陈老师", text(R.id.activity_send_message_teachers_tv));
		type("标题", "内容");
		assertEquals(1, pickPhotos(6, 1, 0));
		sendMenu();
	}

	private void open() {
		MainTabActivity main = signIn();
		main.onMenuItemSelected(0, new ActionMenuItem(main, 0, 0, 0, 0, main.getString(R.string.common_send_message)));
		start(waitForStarted(main));
	}

	private void start(Intent intent) {
		// imageNames is static and the container a singleton, so both would carry images over from
		// earlier screens and tests.
		SendMessageActivity.imageNames = "";
		ThumbnailContainer.getInstance().clear();
		// Setting the class lets both the main screen's intent and a bare one open this activity.
		intent.setClass(RuntimeEnvironment.getApplication(), SendMessageActivity.class);
		controller = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
		send = controller.get();
	}

	private void chooseTeachers(int... rows) {
		send.findViewById(R.id.activity_send_message_teachers_lay).performClick();
		// A ProgressDialog, itself an AlertDialog, shows while teachers load; only the list dialog
		// after it is wanted.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		tickTeachers(rows);
	}

	private void tickTeachers(int... rows) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The two teachers must be listed in this order, so the row numbers callers pass map to
		// them.
		assertEquals(List.of("陈老师", "刘老师"), List.of(shadowOf(dialog).getItems()).stream()
				.map(CharSequence::toString).toList());
		for (int row : rows) {
			shadowOf(dialog).clickOnItem(row);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Add cell → "photo" → ImageChoose2 over the camera folder, ticks the cells, confirms. */
	private int pickPhotos(int room, int shown, int... cells) {
		tapGrid(grid().getCount() - 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.custom_popupwindow_addimage_photo).performClick();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		// allowAddSize carries the free places; the default -1 would show the extra is missing.
		assertEquals(room, pick.getIntExtra("allowAddSize", -1));
		ImageChoose2 chooser = Robolectric.buildActivity(ImageChoose2.class, pick).setup().get();
		GridView cellsView = (GridView) chooser.findViewById(R.id.activity_imagechoose_gridView);
		idle();
		// One chooser cell is expected for each picture in the camera folder.
		assertEquals(shown, cellsView.getChildCount());
		for (int cell : cells) {
			((CheckBox) cellsView.getChildAt(cell).findViewById(R.id.image_choose_item_cb)).performClick();
		}
		// Ticking more cells than there is room for must bring up the limit toast.
		if (cells.length > room) {
			assertEquals("最多可选6张图片", latestToast());
		}
		chooser.findViewById(R.id.activity_imagechoose_sure).performClick();
		Intent result = shadowOf(chooser).getResultIntent();
		returnTo(pick, shadowOf(chooser).getResultCode(), result);
		// The returned path list holds only the selections that were kept.
		return result.getStringArrayListExtra("selectImagesPathList").size();
	}

	/** Back from a started screen: stopped meanwhile, result delivered, started again. */
	private void returnTo(Intent request, int resultCode, Intent data) {
		controller.pause().stop();
		shadowOf(send).receiveResult(request, resultCode, data);
		controller.restart().start().resume();
		idle();
	}

	private void tapGrid(int position) {
		idle();
		GridView grid = grid();
		// While there is room, the last cell is the add cell, so pickPhotos and the camera step
		// tap count - 1.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private GridView grid() {
		return (GridView) send.findViewById(R.id.activity_send_message_gridView);
	}

	private void type(String title, String content) {
		((EditText) send.findViewById(R.id.activity_send_message__title)).setText(title);
		((EditText) send.findViewById(R.id.activity_send_message_context)).setText(content);
	}

	private void sendMenu() {
		send.onOptionsItemSelected(new ActionMenuItem(send, 0, R.id.menu_sendmessage, 0, 0, "发送"));
	}

	private String text(int id) {
		return ((TextView) send.findViewById(id)).getText().toString();
	}

	/**
	 * Host support: for an app targeting SDK 17 the platform hands a capture intent's file:// output
	 * to the media provider's scan before the camera is asked; Robolectric has no media provider.
	 * This one answers the scan with the file's own Uri, so the output stays as the app made it.
	 */
	private static void mediaProvider() {
		// call answers the scan by wrapping its path argument as a file Uri under EXTRA_STREAM;
		// the other operations answer nothing.
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the "media" authority, the one MediaStore uses.
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	private static void cameraFolder(int pictures) throws Exception {
		File dir = new File(IOUtils.cameraPath);
		// Cleared first so that only this test's pictures are present; the chooser's cell counts
		// rely on it.
		IOUtils.clearDir(dir.getPath());
		dir.mkdirs();
		for (int i = 1; i <= pictures; i++) {
			jpeg(new File(dir, "IMG_" + i + ".jpg"));
		}
	}

	private static void jpeg(File file) throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(8, 8, 20, 20);
		// ImageIO.write returns false when no writer handles the format, so the assert catches a
		// missing jpeg file.
		assertTrue(ImageIO.write(image, "jpg", file));
	}
}
