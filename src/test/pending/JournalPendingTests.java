// Journal test still pending (not in the build), to move into NewMessageTest when it passes: on the
// new-message screen a typed number's row tap asks the server for its threads, but no thread screen is
// launched under Robolectric (NewMessageViewModel.requestThread / startThreadWithItem not yet followed up).
class JournalPendingTests {
    @Test
    public void aTypedNumberOpensANewThreadThatSendsATextAndAnImage() throws IOException {
        JournalScreens.signIn();
        MainActivity main = JournalScreens.openMain();
        JournalScreens.openJournal(main);

        shadowOf(main).clickMenuItem(R.id.menu_item_new_message);
        ScreenText.settle(Duration.ofMillis(500));
        Intent open = shadowOf(main).getNextStartedActivity();
        NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class, open).setup().get();

        ((TextInputComp) compose.findViewById(R.id.newMessageTextInputComp)).setText("4155550199");
        ScreenText.settle(Duration.ofSeconds(1));
        RecyclerView list = compose.findViewById(R.id.newMessageRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).findViewById(R.id.newContactCreateContainer).performClick();
        ScreenText.settle(Duration.ofSeconds(2));

        Intent thread = shadowOf(compose).getNextStartedActivityForResult().intent;
        while (!JournalRequestActivity.class.getName().equals(thread.getComponent().getClassName())) {
            thread = shadowOf(compose).getNextStartedActivityForResult().intent;
        }
        JournalRequestActivity card = Robolectric.buildActivity(JournalRequestActivity.class, thread).setup().get();
        ScreenText.settle(Duration.ofSeconds(1));
        card.sendMessage("Your order is ready", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject text = sentTo("+14155550199", "Your order is ready");
        assertEquals("+12125550100", text.getAsJsonObject("businessNumber").get("number").getAsString());

        // An image picked for the reply goes out as an MMS attachment.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        addImage(card);
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(image));
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(image)));
        shadowOf(card).receiveResult(pick, android.app.Activity.RESULT_OK, picked);
        ScreenText.settle(Duration.ofSeconds(2));
        card.sendMessage("The photo", card.getAttachments());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject mms = sentTo("+14155550199", "The photo");
        assertEquals("order.png", mms.getAsJsonArray("attachments").get(0).getAsJsonObject().get("fileName").getAsString());
    }
}
