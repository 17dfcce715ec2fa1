/*
 * Face-to-face transfer tests pair a receiver side, whose tab 0 shows a QR code and tab 1 plays
 * its code as sound, with a payer side that scans the code through a faked camera frame or hears
 * it through a faked microphone. The payer then enters the amount and trade password in
 * InputTransMonActivity and reads the result dialog. Sound written to any AudioTrack is captured
 * by play and replayed to AudioRecord reads by listen. The voice field keeps the receiver's sound
 * tab so a test can log back in as receiver and resume it. Every sound screen is kept in the sound
 * list and destroyed after each test. NumberCode encoding is also checked by round trip.
 */
package com.drataro.zytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataro.common.CreateQrBitmap;
import com.drataro.common.NumberCode;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;
import com.drataro.qr.EncodeActivity;
import com.drataro.sinvoice.SinVoicePlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 当面转 and 当面付 between two phones: the receiver (10002001) and the payer (10001001) take turns
 * on this one device, each logging in before its steps, since the app keeps the login in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceTest extends AppTestSupport {

    /**
     * CODE_BOOK is the second string passed to SinVoicePlayer.render when the length of one
     * repetition is computed.
     */
    private static final String RECEIVER = "10002001", PAYER = "10001001", CODE_BOOK = "0123456789";
    /** Screens whose threads (sound, microphone, polling) must end with the test. */
    private final List<Activity> sound = new ArrayList<>();
    /** The receiver's 声波支付 tab, opened by play. */
    private PlayVoiceActivity voice;

    @After
    public void endSound() {
        // Destroying each collected screen ends its sound, microphone and polling threads before
        // the next test starts.
        for (Activity a : sound) {
            ActivityController<Activity> c = controller(a);
            // A screen with no controller is skipped.
            if (c != null) {
                c.destroy();
            }
        }
    }

    @Test
    public void receiverPlaysItsCodeThePayerPaysBySoundAndTheReceiverSeesIt() {
        // The receiver logs in and plays first. The payer's login then replaces the static login
        // before hearing.
        byte[] played = play(receive(login(1, RECEIVER, "111111")));
        GetVoiceActivity ear = hear(payer(login(1, PAYER, "123456")), played);
        // Once the code is heard, the listening screen finishes and starts amount input.
        waitUntil(ear::isFinishing);
        InputTransMonActivity input = next(ear, InputTransMonActivity.class);
        // The payee name is fetched after the screen opens, so the label is polled.
        waitUntil(() -> text(input, R.id.trans_to_name).equals("收款人： 周明远"));
        confirm(input, "12.50", "654321");
        assertEquals("成功付款12.50元!", result());

        // Logging back in as receiver and resuming its sound tab restarts polling, which finds the
        // payment and finishes the tab.
        login(1, RECEIVER, "111111");
        controller(voice).resume();
        waitUntil(voice::isFinishing);
        FaceToFaceResult shown = next(voice, FaceToFaceResult.class);
        assertEquals("12.50 元", text(shown, R.id.face_to_face_mon));
        // The time is shown as year.month.day hours:minutes:seconds.
        assertTrue(text(shown, R.id.face_to_face_time).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void payerScansTheReceiversQrCodeAndPays() {
        InputTransMonActivity input = scanReceiver();
        // The scanned intent carries the receiver's current random number and account, then a
        // fixed suffix.
        assertEquals(WorkInfo.RandomNum + "," + RECEIVER + ",0,1,2", input.getIntent().getStringExtra("countNum"));
        confirm(input, "20", "654321");
        assertEquals("成功付款20元!", result());
    }

    @Test
    public void payingAShopScansItsCodeAndPaysIt() {
        MainActivity main = login(1, PAYER, "123456");
        // getRandmonNum sets WorkInfo.RandomNum for the shop account. The QR text joins that
        // number, the shop account and the name the payer will see.
        assertEquals(1, Process.getRandmonNum("90000001"));
        EncodeActivity code = build(EncodeActivity.class,
                new CreateQrBitmap(main, WorkInfo.RandomNum + ",90000001,校园一食堂").getIntent());
        ElectronicPayment pay = tab(main, 1, ElectronicPayment.class);
        // Grid position 2 opens the scanner directly, not through the receive/pay dialog.
        click(pay, 2);
        QrPayActivity scanner = next(pay, QrPayActivity.class);
        InputTransMonActivity input = scan(scanner, code);
        assertEquals("收款人： 校园一食堂", text(input, R.id.trans_to_name));
        confirm(input, "8", "654321");
        assertEquals("成功付款8元!", result());
    }

    @Test
    public void theAmountAndTradePasswordAreCheckedAndTheDialogCloses() {
        InputTransMonActivity input = scanReceiver();
        // With no amount, the click is refused by toast and no password dialog opens.
        input.findViewById(R.id.input_mon_confirm).performClick();
        assertEquals("转账金额不能为空", ShadowToast.getTextOfLatestToast());
        confirm(input, "5", "");
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        // A wrong password ends in the result dialog rather than a toast.
        confirm(input, "5", "111111");
        assertEquals("密码错误", result());
    }

    @Test
    public void soundOfOnesOwnCodeOrOfAReplacedCodeIsRefused() {
        MainActivity main = login(1, RECEIVER, "111111");
        byte[] played = play(receive(main));
        // Payer and receiver share one login, so the heard code names the payer's own account.
        GetVoiceActivity ear = hear(payer(main), played);
        waitUntil(() -> "相同卡之间不能转账".equals(ShadowToast.getTextOfLatestToast()));
        ear.findViewById(R.id.getvoice_IB_Back).performClick();

        // A fresh random number for the receiver makes the played code stale, and verification
        // then fails.
        assertEquals(1, Process.getRandmonNum(RECEIVER));
        GetVoiceActivity again = hear(payer(login(1, PAYER, "123456")), played);
        waitUntil(() -> "验证帐号失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void thePayerStopsListeningWhileHiddenAndListensAgainOnReturn() throws Exception {
        byte[] played = play(receive(login(1, RECEIVER, "111111")));
        // The microphone hears nothing at first because the array is empty.
        GetVoiceActivity ear = hear(payer(login(1, PAYER, "123456")), new byte[0]);
        controller(ear).pause();
        // While the screen is paused, the source is switched to the sound; heard[0] counts bytes
        // read from it.
        int[] heard = listen(played);
        Thread.sleep(500);
        assertEquals(0, heard[0]);   // the microphone is not read while hidden
        // Resuming reads the whole sound and finishes the screen.
        controller(ear).resume();
        waitUntil(ear::isFinishing);
        next(ear, InputTransMonActivity.class);
    }

    /** A payee query left with Back that ends while the transfer runs leaves the transfer's wait dialog up. */
    @Test
    public void aLeftPayeeQueryDoesNotCloseTheWaitOfTheTransfer() throws Exception {
        EncodeActivity code = tab(receive(login(1, RECEIVER, "111111")), 0, EncodeActivity.class);
        QrPayActivity scanner = tab(payer(login(1, PAYER, "123456")), 0, QrPayActivity.class);
        try (SlowRoute slow = new SlowRoute()) {
            // The scanned screen's payee query is held by SlowRoute.
            InputTransMonActivity input = scan(scanner, code);
            // leaveFirst leaves the payee query, and the confirmed transfer then opens its own
            // wait dialog.
            slow.leaveFirst();
            confirm(input, "5", "654321");
            Dialog wait = ShadowDialog.getLatestDialog();
            // The payee reply lands while the transfer is held, and the transfer's wait dialog
            // stays up.
            slow.endFirst();
            assertTrue(wait.isShowing());
            slow.later.countDown();
            assertEquals("成功付款5元!", result());
        }
    }

    @Test
    public void numberCodeRoundTripsEveryCodeType() {
        // The five texts give the five code types; each code's first digit is its type index.
        String[] texts = { "123456", "1223", "5827312023455", "11223344556677889900", "1234567890112233445566778899001" };
        for (int type = 0; type < texts.length; type++) {
            String code = new NumberCode().encodeString(texts[type]);
            assertEquals(code, type, code.charAt(0) - '0');
            assertEquals(code, texts[type], new NumberCode().decodeString(code));
        }
        // The same instance is used twice, and both outputs are pinned exactly.
        NumberCode reused = new NumberCode();
        assertEquals("10102012023", reused.encodeString("1223"));
        assertEquals("201012058273120234505", reused.encodeString("5827312023455"));
    }

    private static void click(ElectronicPayment pay, int item) {
        GridView grid = pay.findViewById(R.id.integrated_query_table);
        grid.performItemClick(grid.getChildAt(item), item, item);
    }

    /** 当面转 -> 收款: FaceToFacePay once it has its two tabs. */
    private static FaceToFacePay receive(MainActivity main) {
        ElectronicPayment pay = tab(main, 1, ElectronicPayment.class);
        click(pay, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.receive_mode).performClick();
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        FaceToFacePay ftf = next(pay, FaceToFacePay.class);
        // The second tab is only added after the screen opens, so its spec is polled before any
        // tab is taken.
        waitUntil(() -> shadowOf(ftf.getTabHost()).getSpecByTag("1") != null);
        return ftf;
    }

    /** 当面转 -> 付款. */
    private static FaceToFacePay payer(MainActivity main) {
        ElectronicPayment pay = tab(main, 1, ElectronicPayment.class);
        click(pay, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_mode).performClick();
        return next(pay, FaceToFacePay.class);
    }

    /** The receiver shows its QR code, the payer scans it with 当面转 -> 付款 -> 二维码支付 and sees the payee. */
    private static InputTransMonActivity scanReceiver() {
        EncodeActivity code = tab(receive(login(1, RECEIVER, "111111")), 0, EncodeActivity.class);
        InputTransMonActivity input = scan(tab(payer(login(1, PAYER, "123456")), 0, QrPayActivity.class), code);
        waitUntil(() -> text(input, R.id.trans_to_name).equals("收款人： 周明远"));
        return input;
    }

    /** Hands the scanner's camera a preview frame (NV21) showing the code's QR code. */
    private static InputTransMonActivity scan(QrPayActivity scanner, EncodeActivity code) {
        // The QR bitmap is taken from the receiver's image view.
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // The scanner's camera is a private field, read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is the luminance plane of width × height bytes followed by chroma at half
        // that size: 640 × 480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites only the luminance plane.
        Arrays.fill(frame, (byte) 128);
        int side = Math.min(size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The QR code is scaled into the top-left square of side min(width, height).
                // Pixels outside it and light pixels become 255, black ones 0.
                boolean dark = x < side && y < side && qr.getPixel(x * qr.getWidth() / side, y * qr.getHeight() / side) == Color.BLACK;
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return next(scanner, InputTransMonActivity.class);
    }

    /** Opens the receiver's 声波支付 tab and returns one repetition of its sound; the tab is then paused (sound and polling stop). */
    private byte[] play(FaceToFacePay receiver) {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every byte written to any AudioTrack is collected while the listener is registered.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        voice = tab(receiver, 1, PlayVoiceActivity.class);
        sound.add(voice);
        // The code is built the same way the receiver encodes its random number and account.
        String code = new NumberCode().encodeString(WorkInfo.RandomNum + RECEIVER);
        // The length of one rendered repetition decides how much captured sound is enough.
        int n = ReflectionHelpers.<byte[]>callStaticMethod(SinVoicePlayer.class, "render", from(String.class, code), from(String.class, CODE_BOOK)).length;
        waitUntil(() -> played.size() >= n);
        // Pausing stops the looping sound before the listener is removed. The copy is cut to
        // exactly one repetition.
        controller(voice).pause();
        ShadowAudioTrack.removeAudioDataListener(listener);
        return Arrays.copyOf(played.toByteArray(), n);
    }

    /** The payer's 声波支付 tab with the microphone hearing the sound once, then silence. */
    private GetVoiceActivity hear(FaceToFacePay payer, byte[] played) {
        // The source is set before the tab opens so its first reads already hear the sound.
        listen(played);
        GetVoiceActivity ear = tab(payer, 1, GetVoiceActivity.class);
        sound.add(ear);
        return ear;
    }

    /** From now on the microphone hears the sound once, then silence; the array holds how much of it was read. */
    private static int[] listen(byte[] played) {
        // A one-element array lets the anonymous source advance the read position and lets the
        // caller see it.
        int[] at = { 0 };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // Once the sound is used up, n is 0 and each read returns 0 bytes.
                int n = Math.min(size, played.length - at[0]);
                System.arraycopy(played, at[0], buf, offset, n);
                at[0] += n;
                return n;
            }
        });
        return at;
    }

    /** Types the amount, confirms, types the trade password and confirms it; the password dialog closes. */
    private static void confirm(InputTransMonActivity input, String amount, String password) {
        ((EditText) input.findViewById(R.id.input_mon_moneyTrans)).setText(amount);
        input.findViewById(R.id.input_mon_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.trade_password_input)).setText(password);
        dialog.findViewById(R.id.trade_password_confirm).performClick();
        // The password dialog must close on confirm, whether the transfer then succeeds or fails.
        assertFalse(dialog.isShowing());
    }

    /** The message of the dialog the transfer ends in. */
    private static String result() {
        // The result arrives asynchronously in a dialog with the shared text view, so it is polled
        // before reading.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.trade_password_text1) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.trade_password_text1)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Reads a screen's text view as a plain string.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
