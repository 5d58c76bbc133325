// Journal tests still pending (not in the build), to move into JournalCardTest / NewMessageTest when they pass:
// - the text thread and voice-to-text pass alone but not after other tests in one run (the thread's Compose
//   list shows no messages, the enable request is not seen): state an earlier test leaves behind;
// - a typed number opens no thread from the new-message screen under Robolectric (no thread launch seen).
class JournalPendingTests {
    @Test
    public void voiceToTextIsEnabledOnTheAvailablePlanAndOffersTheUpgradeOtherwise() {
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());
        JournalRequestActivity card = openCard(JournalScreens.itemRow(journal, "r-1"));

        card.bind.vttMessageTextView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(JournalScreens.await(() -> server.state().requests.stream().anyMatch(r -> r.path().endsWith("voicetotext/enable"))));

        server.state().user().addProperty("vttstatus", 2);
        JournalScreens.signIn();
        assertTrue(JournalScreens.await(() -> MightyCallApplication.getInstance().getUser().getVttStatus() == 2));
        card = openCard(JournalScreens.itemRow(JournalScreens.openJournal(JournalScreens.openMain()), "r-1"));
        card.bind.vttMessageTextView.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenText.settle(Duration.ofMillis(200));
        assertTrue(started(TimeToUpgradeActivity.class));
    }

    @Test
    public void aTextThreadShowsItsMessagesAndSendsTheReply() {
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());
        JournalRequestActivity card = openCard(journal, "+1 212-555-0142", "Yes, from 10 am to 4 pm.");
        ScreenText.settle(Duration.ofSeconds(2));
        List<String> texts = ScreenText.of(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Hello, is the shop open on Saturday?"));
        assertTrue(texts.contains("Yes, from 10 am to 4 pm."));

        card.sendMessage("See you on Saturday", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject sent = server.state().array("journal").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> "See you on Saturday".equals(o.has("text") ? o.get("text").getAsString() : null)).findFirst().orElseThrow();
        assertEquals("+12125550142", sent.getAsJsonObject("client").get("address").getAsString());
        assertTrue(ScreenText.of(card.getWindow().getDecorView()).contains("See you on Saturday"));
    }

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
