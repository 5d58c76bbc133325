// New-message test still pending (not in the build), to move into NewMessageTest (with its helpers there) when it
// passes: a contact texted while another business number is chosen; the screen asks which number to use. It stopped
// at the contact row: the "create" row (new_message_create_layout, height match_parent) filled the list, so the
// contact rows were not laid out; the layout now wraps its content, the rest of the test has not been run yet.
class NewMessagePendingTest {
    @Test
    public void aContactTextedFromAnotherBusinessNumberAsksWhichNumberToUse() {
        // The toll-free number texts too; Olivia's thread is on the main line.
        server.state().user().getAsJsonArray("smsbnumbers").add("+18005550199");
        JournalScreens.signIn();
        // The client contacts as the app syncs them on each return to the foreground.
        MightyCallApplication.getInstance().contactsManager.performUpdate();
        JournalScreens.await(() -> !MightyCallApplication.getInstance().contactsManager.getContacts().isEmpty());
        NewMessageActivity compose = openNewMessage();
        shadowOf(compose).clickMenuItem(R.id.button_change_b_number);
        pickNumber("+18005550199", false);

        type(compose, "Olivia");
        View olivia = row(compose, 1);
        assertTrue(ScreenText.of(olivia).contains("Olivia Brooks"));
        olivia.findViewById(R.id.newMessageContactLayoutContainer).performClick();
        ScreenText.settle(Duration.ofSeconds(2));
        pickNumber("+18005550199", true);
        JournalRequestActivity card = openThread(compose);
        card.sendMessage("Texting from the toll-free line", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject text = sentTo("+12125550142", "Texting from the toll-free line");
        assertEquals("+18005550199", text.getAsJsonObject("businessNumber").get("number").getAsString());
    }

    /** Taps the number in the open number picker (and its continue button, when it asks for one). */
    private static void pickNumber(String number, boolean confirm) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.bnumbers_rview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.findViewWithTag(number).performClick();
        if (confirm) {
            dialog.findViewById(R.id.continue_button).performClick();
        }
        ScreenText.settle(Duration.ofSeconds(1));
    }

}
