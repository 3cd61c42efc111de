/*
 * Runs the chat screen end to end under Robolectric against the test backend: each test signs in,
 * starts ChatActivity through launch, and most then wait in connected until the hub is up and chat
 * 7001 is synced. Text goes in through send, as a user types and taps, and is checked twice: in
 * the screen's list through last, and in the backend's copy of pharmacy 101's chat through held.
 * Distributor messages come in through distributorPushes, which first writes the message on the
 * backend and then delivers a push carrying its id and time. The static
 * ChatActivity.isScreenVisible flag is shared by every screen instance, so it is reset before each
 * test.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valsatra.distributor.model.ChatMessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Chat with the distributor: ChatActivity, bound to SignalRService and its hub, and the distributor's chat pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends TestSupport {

    @Before
    public void chatClosed() {
        // The flag is static, so a value left by a screen in an earlier test would otherwise carry
        // into the next one.
        ChatActivity.isScreenVisible = false;
    }

    /** Starts the chat as the host does: the SignalRService it binds is created and bound, then the screen starts. */
    ActivityController<ChatActivity> launch(Intent intent) {
        // The intent must be this exact intent, because the binder registered below is matched
        // against it.
        Intent bind = new Intent(context, SignalRService.class);
        // Creating the service runs its onCreate, so its state exists before any activity binds to
        // it.
        SignalRService service = Robolectric.buildService(SignalRService.class, bind).create().get();
        // Robolectric only connects a bindService call when a binder is registered for the intent.
        // Registering the service's own onBind result means the activity's binding reaches this
        // service instance.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, SignalRService.class), service.onBind(bind));
        // setup runs the activity through create, start and resume. The controller is returned so
        // tests can later pause, destroy or recreate the screen.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** Waits until the chat is synced and its hub connected. */
    ChatActivity connected(ChatActivity chat) {
        // All four conditions must hold together: the static hub connection is up, the backend has
        // counted a hub client, the list adapter exists, and the stored chat id is 7001, which is
        // the id the seeded data and the pushes in this class use.
        waitFor(() -> SignalRService.mHubConnection.isConnected() && backend.hubConnections() > 0
                && chat.adapter != null && chat.sharedPreferencesActivity.getChatId() == 7001);
        return chat;
    }

    /**
     * The blank-text and no-network checks stay inside the activity, because the send goes through
     * the same click a user makes.
     */
    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatbox)).setText(text);
        chat.findViewById(R.id.sendPluslayout).performClick();
    }

    /** The backend's message of the pharmacy's chat with this body, or null. */
    JsonObject held(String body) {
        // Each call rescans the whole ChatDetails array of pharmacy 101, so callers poll it inside
        // waitFor. It matches on the exact MessageBody and returns the first hit.
        for (JsonElement message : backend.chat("101").getAsJsonArray("ChatDetails")) {
            if (body.equals(message.getAsJsonObject().get("MessageBody").getAsString())) {
                return message.getAsJsonObject();
            }
        }
        return null;
    }

    /** The distributor writes, and the push service brings it as a chat push. */
    JsonObject distributorPushes(String text) {
        // The message is stored on the backend first so that its CreatedOn and ChatDetailsId can
        // go into the push. The pushed copy and the one a later sync brings then carry the same id
        // and time, and the last test relies on this to see the message only once.
        JsonObject message = backend.distributorSays("101", text);
        // The arguments alternate key and value.
        PushTest.push(context, "ActivityType", "Chat", "UserType", "Distributor", "Type", "Text", "ChatId", "7001",
                "PharmacyId", "101", "MessageBody", text, "MessageTime", message.get("CreatedOn").getAsString(),
                "ActivityId", message.get("ChatDetailsId").getAsString());
        return message;
    }

    static ChatMessageEntity last(ChatActivity chat) {
        // This throws on an empty list, so callers first wait until the list has the size they
        // expect.
        return chat.chatMessageEntities.get(chat.chatMessageEntities.size() - 1);
    }

    @Test
    public void openingShowsTheStoredMessagesOldestFirstThenTheNewOnesAndConnects() {
        signIn();
        // the two seeded messages, stored newest first by an earlier visit that synced up to now
        ArrayList<ChatMessageEntity> stored = new Gson().fromJson(backend.chat("101").get("ChatDetails"),
                new TypeToken<ArrayList<ChatMessageEntity>>() {
                }.getType());
        // The backend's list is reversed before it is stored, so the assertions below show that
        // the screen reorders rows and does not simply keep insertion order.
        Collections.reverse(stored);
        // and a message of another chat, which this chat does not show
        ChatMessageEntity other = new ChatMessageEntity();
        other.ChatId = "7002";
        other.ChatDetailsId = "7201";
        // This row shares its time with a real message, so only its chat id can keep it out of
        // chat 7001.
        other.CreatedOn = stored.get(0).CreatedOn;
        stored.add(other);
        new DBHelper(context).InsertChatDetails(stored);
        SharedPreferencesActivity.getInstance(context).setChatId(7001);
        // The last-sync marker is set to now, in this preference's units (milliseconds times
        // 1000). The sync should then add only the message written just after this, giving three
        // rows rather than the two seeded rows twice.
        SharedPreferencesActivity.getInstance(context).setChatLastTimeTicks(System.currentTimeMillis() * 1000);
        backend.distributorSays("101", "Your order 1001 is packed.");

        ChatActivity chat = launch(new Intent(context, ChatActivity.class)).get();

        // These rows are read straight after setup, before any sync can finish, so they come from
        // the database, oldest first.
        assertEquals("7101", chat.chatMessageEntities.get(0).ChatDetailsId);
        assertEquals("7102", chat.chatMessageEntities.get(1).ChatDetailsId);
        // Exactly one hub connection is expected. A second one would mean the screen connected
        // twice.
        waitFor(() -> chat.chatMessageEntities.size() == 3 && backend.hubConnections() == 1);
        assertEquals("Your order 1001 is packed.", last(chat).MessageBody);
        assertEquals(3, chat.adapter.getItemCount());
        // The row for chat 7002 is not counted in chat 7001's three rows.
        assertEquals(3, new DBHelper(context).GetChatMessages("7001").size());
        assertEquals(7001, SharedPreferencesActivity.getInstance(context).getChatId());
        assertTrue(SignalRService.mHubConnection.isConnected());
    }

    @Test
    public void aSentTextShowsAtOnceAndReachesTheDistributorAndTheNextOpen() {
        signIn();
        ChatActivity chat = connected(launch(new Intent(context, ChatActivity.class)).get());

        send(chat, "Is 1001 on its way?");

        // This is checked without waiting, so the message shows in the list before the backend
        // confirms it.
        assertEquals("Is 1001 on its way?", last(chat).MessageBody);
        assertEquals("Pharmacy", last(chat).UserType);
        // The chat box is emptied after sending.
        assertEquals("", ((EditText) chat.findViewById(R.id.chatbox)).getText().toString());
        waitFor(() -> held("Is 1001 on its way?") != null);
        assertEquals("Text", held("Is 1001 on its way?").get("MessageType").getAsString());
        assertEquals("Pharmacy", held("Is 1001 on its way?").get("UserType").getAsString());

        // A fresh screen shows the sent text as the third row, after the two seeded messages.
        ChatActivity again = launch(new Intent(context, ChatActivity.class)).get();
        waitFor(() -> again.chatMessageEntities.size() == 3);
        assertEquals("Is 1001 on its way?", last(again).MessageBody);
    }

    @Test
    public void blankTextAndNoConnectionSendNothing() {
        signIn();
        ChatActivity chat = connected(launch(new Intent(context, ChatActivity.class)).get());

        // Text made only of spaces counts as blank.
        send(chat, "   ");
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the device reports is marked disconnected, so no connectivity check can
        // find one that is up.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        send(chat, "Hello?");
        assertEquals(context.getString(R.string.checkInternetCon), ShadowToast.getTextOfLatestToast());

        // settle gives any send that had slipped through time to arrive. The list and the backend
        // must both still hold only the two seeded messages.
        settle(500);
        assertEquals(2, chat.chatMessageEntities.size());
        assertEquals(2, backend.chat("101").getAsJsonArray("ChatDetails").size());
    }

    @Test
    public void aLostHubConnectionIsMadeAgainOnSend() {
        signIn();
        ChatActivity chat = connected(launch(new Intent(context, ChatActivity.class)).get());
        // The hub is dropped from the client side. The wait below makes sure the backend has seen
        // it go before the next send.
        SignalRService.mHubConnection.disconnect();
        waitFor(() -> backend.hubConnections() == 0);

        send(chat, "Anyone there?");
        // The first send after the loss is refused with this toast, and the wait below shows that
        // it also starts a reconnect.
        assertEquals("Socket not connected", ShadowToast.getTextOfLatestToast());
        waitFor(() -> SignalRService.mHubConnection.isConnected() && backend.hubConnections() == 1);

        // Once the hub is back, the next send reaches the backend.
        send(chat, "Anyone there now?");
        waitFor(() -> held("Anyone there now?") != null);
    }

    @Test
    public void aProductCardGoesWithTheNextMessageOnly() {
        signIn();
        // These extras describe a product card that the screen shows above the chat box until the
        // next send.
        Intent intent = new Intent(context, ChatActivity.class)
                .putExtra("message_type", "Product").putExtra("text_message", "Paracetamol 500")
                .putExtra("medicine_price", "24.00").putExtra("medicine_quantity", "10")
                .putExtra("medicine_priority", "true").putExtra("medicine_type", "Capsule");
        ChatActivity chat = connected(launch(intent).get());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.left_reply_medicine_layout).getVisibility());
        assertEquals("Paracetamol 500", ((TextView) chat.findViewById(R.id.medicine_name)).getText().toString());
        // The quantity is shown with a "(Qty)" suffix.
        assertEquals("10 (Qty)", ((TextView) chat.findViewById(R.id.quantity_tv)).getText().toString());

        send(chat, "Is this in stock?");
        // The card is hidden as soon as one message is sent.
        assertEquals(View.GONE, chat.findViewById(R.id.left_reply_medicine_layout).getVisibility());
        send(chat, "Thanks");

        waitFor(() -> held("Thanks") != null);
        // The wait is on the later message only, so the earlier one has surely arrived as well.
        JsonObject withCard = held("Is this in stock?");
        // The card travels in ParentChatFeild as a JSON string, so the test looks for its Name
        // pair inside that string.
        assertTrue(withCard.get("ParentChatFeild").getAsString().contains("\"Name\":\"Paracetamol 500\""));
        // The second message has no ParentChatFeild at all, which shows that the card was attached
        // only once.
        assertNull(held("Thanks").get("ParentChatFeild"));
        assertEquals("Text", held("Thanks").get("MessageType").getAsString());
    }

    @Test
    public void anAttachedPdfIsUploadedAndSentAsItsLink() throws Exception {
        signIn();
        ChatActivity chat = connected(launch(new Intent(context, ChatActivity.class)).get());
        File pdf = new File(context.getCacheDir(), "invoice.pdf");
        // The file starts with a PDF header line, so it reads as a PDF by its content as well as
        // by its name.
        Files.write(pdf.toPath(), "%PDF-1.4 invoice".getBytes());

        // The attach button opens a dialog, and its PDF option starts a picker for a result. The
        // test then answers that picker's intent with the file's Uri.
        chat.findViewById(R.id.AddImagelayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pdfLayout).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        waitFor(() -> chat.chatMessageEntities.size() == 3);
        assertEquals("PDF", last(chat).MessageType);
        String link = last(chat).MessageBody;
        // The message body is the backend's media link for the upload, not the local path.
        assertTrue(link.startsWith(backend.url() + "/media/"));
        waitFor(() -> held(link) != null);
        assertEquals("PDF", held(link).get("MessageType").getAsString());
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraIsUploadedAndSentAsItsLink() throws Exception {
        signIn();
        ProfileTest.cameraAndMediaStore();
        ActivityController<ChatActivity> controller = launch(new Intent(context, ChatActivity.class));
        ChatActivity chat = connected(controller.get());

        // from the gallery, as a media Uri with no _data path
        ProfileTest.image(new File(context.getFilesDir(), "picked.png"));
        chat.findViewById(R.id.AddImagelayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The content Uri has no _data path, so the screen has to read the picture through the
        // resolver.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/picked.png")));
        waitFor(() -> chat.chatMessageEntities.size() == 3);
        assertEquals("Image", last(chat).MessageType);
        String picked = last(chat).MessageBody;
        waitFor(() -> held(picked) != null);

        // from the camera, while the screen was made anew
        chat.findViewById(R.id.AddImagelayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraLayout).performClick();
        Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picture is written at the EXTRA_OUTPUT path the screen asked for, as a camera app
        // would.
        ProfileTest.image(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The activity is destroyed and rebuilt before the camera result comes back, so the new
        // instance has to handle it.
        ChatActivity again = connected(controller.recreate().get());
        waitFor(() -> again.chatMessageEntities.size() == 3);
        // The result carries no data intent, so the picture can only be found through the output
        // location chosen before recreation.
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);
        // The fourth row is the camera picture, after the two seeded messages and the gallery
        // picture.
        waitFor(() -> again.chatMessageEntities.size() == 4);
        assertEquals("Image", last(again).MessageType);
        assertTrue(last(again).MessageBody.startsWith(backend.url() + "/media/"));
        waitFor(() -> held(last(again).MessageBody) != null);
    }

    @Test
    public void aDistributorsMessageNotifiesWhileTheChatIsClosedAndShowsAtOnceWhileItIsOpen() {
        signIn();
        ActivityController<ChatActivity> earlier = launch(new Intent(context, ChatActivity.class));
        connected(earlier.get());
        // The first visit is fully closed, so the chat is not on screen when the push arrives.
        earlier.pause().stop().destroy();

        JsonObject first = distributorPushes("Your order 1001 is packed.");
        // The push raises a notification with the message text, and tapping it would open the
        // chat.
        Intent opens = PushTest.notified(context, "Your order 1001 is packed.");
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        // The pushed message is stored locally before the chat is opened.
        waitFor(() -> new DBHelper(context).chatExist(first.get("ChatDetailsId").getAsString()));

        // after the sync, which brings the pushed message again, it shows once
        long ticks = SharedPreferencesActivity.getInstance(context).getChatLastTimeTicks();
        ChatActivity chat = connected(launch(opens).get());
        waitFor(() -> SharedPreferencesActivity.getInstance(context).getChatLastTimeTicks() != ticks);
        // After the sync brings the pushed message again, it still appears only once.
        assertEquals(1, chat.chatMessageEntities.stream().filter(m -> "Your order 1001 is packed.".equals(m.MessageBody)).count());
        send(chat, "Great");
        waitFor(() -> held("Great") != null);

        JsonObject second = distributorPushes("It leaves at 5.");
        // While the chat is open, the second push shows in the list without reopening the screen.
        waitFor(() -> "It leaves at 5.".equals(last(chat).MessageBody));
        assertTrue(new DBHelper(context).chatExist(second.get("ChatDetailsId").getAsString()));
    }
}
