/*
 * Drives the profile edits of the personal centre end to end against the shared Backend server. It
 * covers picking, cropping and uploading an avatar, a refused upload, a gallery answer that is no
 * picture, editing the nickname, and choosing a plate through the province and letter pickers.
 * Each test logs in, opens the centre, clicks a row and takes the intent the centre started. It
 * then builds or answers the next screen itself and hands that screen's result back with
 * receiveResult, so the screens never launch one another on their own. Gallery answers media
 * queries with a path the test sets, which turns a content Uri into a readable file.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.centre;
import static com.bu.shanxigonganjiaotong.activities.Pages.next;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.STCUtilities.BUZoomPictureActivity;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Jobs 35-37: avatar, nickname and plate. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Calls Backend.server() once before any test, so the server exists before the first screen
     * sends a request.
     */
    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /** The gallery's answer: the media provider gives the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and every test. Each test must set it
         * before registering the provider, because query reads it at call time.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the Uri, projection, selection and order, and always answers with one row whose
         * DATA column is path. Any media Uri therefore resolves to that file, and with path null
         * the row holds null.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert gives no Uri, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void changeAvatar() throws Exception {
        logIn("15806060035");
        // A solid picture 120 by 80, wider than tall, so the shape of the zoom frame can be
        // checked below.
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 120, 80);
        g.dispose();
        // Written into the app's files directory, so the app can open it through the path that
        // Gallery returns.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        ImageIO.write(image, "jpg", picked);
        Gallery.path = picked.getPath();
        // Registered under the media authority, so the content Uri given with the pick resolves
        // through Gallery to picked.jpg.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.civ_icon).performClick();
        Intent pick = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The id 7 in the Uri does not matter, because Gallery ignores the Uri. The centre has to
        // resolve this Uri to a path before it opens the zoom screen.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        AppUtils.saveInt("width", 480);   // the screen width, as the main screen stores it
        BUZoomPictureActivity zoom = next(centre, BUZoomPictureActivity.class);
        View frame = zoom.findViewById(R.id.drag_imageview);   // the landscape picture keeps its shape
        // Worked size: the frame is 720 by 480, the same 3:2 shape as 120 by 80, with its height
        // equal to the stored width 480, since 480 × 120 / 80 = 720.
        assertEquals(720, frame.getLayoutParams().width);
        assertEquals(480, frame.getLayoutParams().height);
        // Confirming the crop finishes the zoom screen with code 4 and an imagePath extra, which
        // must point at a file that is not empty.
        zoom.findViewById(R.id.sure_textview).performClick();
        assertEquals(4, shadowOf(zoom).getResultCode());
        Intent cropped = shadowOf(zoom).getResultIntent();
        assertTrue(new File(cropped.getStringExtra("imagePath")).length() > 0);
        // Returns the result under the zoom screen's own request intent with the same code 4. Only
        // after this does the test wait for the upload.
        shadowOf(centre).receiveResult(zoom.getIntent(), 4, cropped);

        // The upload ends later, so the test polls until headImage in the session takes the
        // server's Uploads/head/ path.
        idleUntil(() -> UserSession.getInstance().userInfo.headImage.startsWith("Uploads/head/"));
        String head = UserSession.getInstance().userInfo.headImage;
        // The stored path must name a file the server really holds, and AppUtils must have saved
        // the same path under headImage.
        assertNotNull(Backend.server().file(head));
        assertEquals(head, AppUtils.getString("headImage", ""));
        ImageView icon = (ImageView) centre.findViewById(R.id.civ_icon);
        // The icon is replaced later as well, so the test waits for a BitmapDrawable whose bitmap
        // is 500 pixels wide.
        idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 500);
    }

    @Test
    public void refusedAvatarUploadIsReportedAsFailed() throws Exception {
        // Keeps the data from the first login, whose token the second login makes the server
        // refuse. Saving it back puts that refused token into the session.
        UserData stale = logIn("15806060044");
        logIn("15806060044");   // the phone logs in again elsewhere: this session's token is refused
        UserSession.getInstance().saveUser(stale);
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "refused.jpg");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // PersonCenterNoBandCarNumActivity and the centre from centre() must both report the
        // refusal in the same way.
        Activity[] screens = {Robolectric.buildActivity(PersonCenterNoBandCarNumActivity.class).setup().get(), centre()};
        for (Activity screen : screens) {
            screen.findViewById(R.id.civ_icon).performClick();
            // Skips the zoom screen: it answers the avatar click's intent at once with code 4 and
            // an imagePath extra, as the zoom screen would.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 4,
                    new Intent().putExtra("imagePath", picked.getPath()));
            // Taken right after the result arrives, so it is the upload's dialog, and its closing
            // marks the end of the request.
            Dialog upload = ShadowDialog.getLatestDialog();
            idleUntil(() -> !upload.isShowing());
            assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
            // A refused upload must leave headImage empty, so the second screen starts from the
            // same state as the first.
            assertEquals("", UserSession.getInstance().userInfo.headImage);
        }
    }

    @Test
    public void avatarPickedAsAFileOpensTheZoomScreenAndNoPictureClosesIt() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // what is no picture decodes to null, as on a device
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        // A real image, offered directly as a file Uri in the first answer below.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.jpg");
        // Text bytes under a .jpg name. Gallery returns this path for the content Uri in the
        // second answer, and the bytes must fail to decode.
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        Gallery.path = text.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.civ_icon).performClick();
        Intent pick = shadowOf(centre).getNextStartedActivity();
        // The first answer is a file Uri whose path is used directly, and the second is a content
        // Uri resolved through Gallery. Each must still open the zoom screen, whether or not its
        // file is a picture.
        Uri[] answers = {Uri.fromFile(picked), Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")};
        Intent zoom = null;
        for (Uri answer : answers) {
            shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(answer));
            // Only the last started intent is kept, so after the loop zoom holds the intent for
            // the text file's pick.
            zoom = shadowOf(centre).getNextStartedActivity();
            assertEquals(BUZoomPictureActivity.class.getName(), zoom.getComponent().getClassName());
        }
        // no picture to crop (the earlier pick's file is not kept): the zoom screen closes
        assertTrue(Robolectric.buildActivity(BUZoomPictureActivity.class, zoom).setup().get().isFinishing());
    }

    @Test
    public void changeNickname() throws Exception {
        logIn("15806060036");
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.rl_nickname).performClick();
        Intent edit = shadowOf(centre).getNextStartedActivity();
        // All three edit screens are built from the one intent the centre started, so each starts
        // from the nickname that intent carries.
        ChangNickNameActivity empty = Robolectric.buildActivity(ChangNickNameActivity.class, edit).setup().get();
        assertFalse(empty.findViewById(R.id.tv_sure).isShown());   // the plate screen's save button
        ((EditText) empty.findViewById(R.id.et_nickName)).setText(" ");
        // A single space counts as empty, so the toast below must follow.
        empty.findViewById(R.id.rl_next_button).performClick();
        assertEquals("昵称不能为空哦", ShadowToast.getTextOfLatestToast());

        ChangNickNameActivity same = Robolectric.buildActivity(ChangNickNameActivity.class, edit).setup().get();
        // Saving an unchanged nickname finishes the screen at once, with no wait for the server.
        same.findViewById(R.id.rl_next_button).performClick();
        assertTrue(same.isFinishing());

        ChangNickNameActivity changed = Robolectric.buildActivity(ChangNickNameActivity.class, edit).setup().get();
        ((EditText) changed.findViewById(R.id.et_nickName)).setText("老王");
        changed.findViewById(R.id.rl_next_button).performClick();
        // A real change goes through the server, so the screen finishes only after the reply comes
        // back.
        idleUntil(changed::isFinishing);
        // The centre gets RESULT_CANCELED with no data, yet it must show the new name. So it
        // cannot depend on the result intent for that name.
        shadowOf(centre).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("老王", ((TextView) centre.findViewById(R.id.tv_nickname)).getText().toString());
        // Reloading from storage proves the nickname was saved and not only kept in memory.
        UserSession.getInstance().load();
        assertEquals("老王", UserSession.getInstance().userInfo.nickName);
    }

    /** Picks the named entry in the province or letter picker the plate screen opens. */
    private static void pick(ChangNickNameActivity plate, int field, String name) throws Exception {
        plate.findViewById(field).performClick();
        Intent request = shadowOf(plate).getNextStartedActivity();
        SelectProvinceOrCityActivity picker = Robolectric.buildActivity(SelectProvinceOrCityActivity.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.refresh_list_view);
        // The picker's entries arrive later, so the test waits for at least one row before
        // scanning.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // Each row is built fresh from the adapter, and every row whose tv_textView text equals
        // name is item-clicked. If no row matches, nothing is chosen before confirming.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_textView)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        picker.findViewById(R.id.rl_next_button).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's own result code and intent back to the plate screen, under the
        // request the plate screen started.
        shadowOf(plate).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void changePlate() throws Exception {
        logIn("15806060037");
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.rl_car_num).performClick();
        Intent edit = shadowOf(centre).getNextStartedActivity();
        ChangNickNameActivity plate = Robolectric.buildActivity(ChangNickNameActivity.class, edit).setup().get();
        // Province first, then letter: together they form the plate's prefix, as the saved 陕AX0037
        // shows.
        pick(plate, R.id.tv_phone_head, "陕");
        pick(plate, R.id.tv_phone_mid, "A");
        EditText body = (EditText) plate.findViewById(R.id.et_car_number);
        body.setText("1234");
        // Four characters after the prefix are refused as a wrong plate. Five characters pass that
        // check, but 12345 is already registered on the server.
        plate.findViewById(R.id.tv_sure).performClick();
        assertEquals("车牌号输入错误", ShadowToast.getTextOfLatestToast());
        body.setText("12345");
        plate.findViewById(R.id.tv_sure).performClick();
        toast("车牌号已经被注册");
        // A lowercase x is accepted and stored in upper case: prefix 陕A plus X0037 gives 陕AX0037.
        body.setText("x0037");
        plate.findViewById(R.id.tv_sure).performClick();
        idleUntil(plate::isFinishing);
        assertEquals("陕AX0037", UserSession.getInstance().userInfo.plateNumber);
        // Again the result is cancelled with no data, and the centre's plate row must still show
        // the new plate.
        shadowOf(centre).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("陕AX0037", ((TextView) centre.findViewById(R.id.tv_car_num)).getText().toString());

        // opened with the plate tag alone (no carNum): the title bar's save and the button both send
        Intent tagOnly = new Intent(centre, ChangNickNameActivity.class).putExtra("carNumTag", "carNumTag");
        // For i = 0 the test saves x0037 with rl_next_button, and for i = 1 it saves x1037 with
        // tv_sure. With no picks the prefix is 晋A, which gives 晋AX0037 and then 晋AX1037.
        int[] saves = {R.id.rl_next_button, R.id.tv_sure};
        for (int i = 0; i < saves.length; i++) {
            ChangNickNameActivity screen = Robolectric.buildActivity(ChangNickNameActivity.class, tagOnly).setup().get();
            ((EditText) screen.findViewById(R.id.et_car_number)).setText("x" + i + "037");
            screen.findViewById(saves[i]).performClick();
            idleUntil(screen::isFinishing);
            assertEquals("晋AX" + i + "037", UserSession.getInstance().userInfo.plateNumber);
        }
    }
}
