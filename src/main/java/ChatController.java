/*
 * Runs a chat client as a state machine driven by a background loop. run keeps checking
 * needsUpdate and, according to requestType, has sendChatRequest build a GET query that fetchUrl
 * sends and passes to handleResponse. commandAction only sets requestType, state and needsUpdate,
 * and queues outgoing text, so the request itself goes out on run's next pass. The usual order is:
 * fetch the server address (5), sign in and list users (1), poll for a peer (0), open a chat (2),
 * then send queued messages (3) and poll for replies (4).
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * run loops forever and never returns, so it has to be started on a thread of its own;
 * commandAction runs on the UI thread alongside it.
 */
public class ChatController implements CommandListener, Runnable {

    /**
     * Kept as fields so that fetchUrl's finally block can close whatever the try block managed to
     * open.
     */
    HttpConnection httpConnection=null;
    InputStream responseStream=null;

   String enterNicknamePrompt ="Enter Nickname";
    String disconnectMessage ="You are going to be disconnected.Press OK to continue";
    String connectMessage ="want to connect with u.Press Ok to Continue and send Hi to start chatting";

    Form waitForm = null;
    MIDlet midlet;
    /**
     * Gates fetchUrl: 1 lets a request go out. fetchUrl sets it to 0 while a request is in flight
     * and back to 1 only after a 200 body has been fully read. Handlers set it to 0 to pause
     * polling, for example once a peer is found or a chat is ended.
     */
    int requestReady = 1;
    boolean isLoading = false;
    String requestUrl;
    String responseBody;
    /**
     * When 1, fetchUrl shows the "Please Wait...." alert before its request; it is set on sign-in
     * and on ending a chat, and cleared when the user list is shown.
     */
    int waitFlag = 0;
    boolean messageSent;
    boolean chatStarted;
    boolean hasSelectedChat;
    boolean hasOtherUser;
    int loopIndex;
   /**
    * Counts every non-empty message the user has sent; type 3 requests send it as chatid.
    */
   int messageCount = 0;
    boolean canAddLine;
    boolean canAddMessage;
    boolean chatEnded = false;
    /**
     * Starts at "-1" so that the first reply's ReceivedChatID differs from it and its text is
     * shown.
     */
    String lastReceivedChatId = "-1";
    String receivedChatId ="0";
    String screenTypeParam;
    String baseUrl = "";
    /**
     * requestType is the next request chosen by commands and handlers; state is the request run is
     * issuing now, passed as state2 and checked again by handleResponse for types 3 and 4.
     */
    int state;
    Form signInForm = null;
    Form chatForm = null;
    Form connectForm = null;
    Form disconnectForm = null;
    List chatListScreen = null;
    String nickname;
    int sexIndex;
    String sexValue;
    public ResponseParser responseParser = new ResponseParser();
    int requestType;
    int sentRequestType;
    int chatListIndex;
    int pendingCount = 0;
    int retryCount = 0;
    String listLength;
    String selectedNickname;
    String selectedAppCode;
    String otherNickname;
    String randomId;
    String sessionId;
    String talkString;
    TextField nicknameField = new TextField("", null, 30, TextField.ANY);
    StringItem chatInput = new StringItem("", "");
    TextField messageField = new TextField("", null, 500, TextField.ANY, Resources.messageFieldStyle);
    ChoiceGroup sexChoice = new ChoiceGroup("", ChoiceGroup.POPUP, new String[] {"Male", "Female"}, null);
    ChoiceGroup unusedChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
    /**
     * Fixed capacity of 400 entries; showChatList caps the list length at appCodes.length so it
     * never writes past the end.
     */
    public String[] nicknames = new String[400];
    public String[] appCodes = new String[400];
    public String[] sexes = new String[400];
    private Command startChatCommand = new Command("Chat", Command.EXIT, 1);
    private Command openChatCommand = new Command("Chat", Command.EXIT, 1);
    private Command sendCommand = new Command("OK", Command.EXIT, 1); /*send command for chat screen*/
    private Command okCommand = new Command("OK", Command.EXIT, 1);
    private Command endChatCommand = new Command("EndChat", Command.SCREEN, 2); /*ends the chat on the chat screen*/
    private Command backCommand = new Command("Back", Command.SCREEN, 2);
    private Command returnCommand = new Command("Back", Command.SCREEN, 2);
    private Command exitCommand = new Command("Exit", Command.SCREEN, 2);
    private Command confirmCommand = new Command("OK", Command.SCREEN, 2);
    private Command dismissCommand = new Command("OK", Command.SCREEN, 2);
    private Command clickAdCommand = new Command("Click Ad", Command.SCREEN, 2);
    //record store for the nickname
    private RecordStore recordStore = RecordStore.openRecordStore("Myrs", true);
    /**
     * When lineCount reaches maxLines - 1 (7), the send handler clears canAddLine and
     * canAddMessage.
     */
    int maxLines = 8;
    public Image backgroundImage = null;
    /**
     * Queue of outgoing, already encoded messages: messageIndex is the number queued, and run
     * always sends messages[0] next.
     */
    String[] messages;

    int lineCount = 0;
    int messageIndex = 0;

    ChatItem currentBubble = null;
    Alert nicknameAlert = new Alert("", Resources.nicknameAlertStyle);
    Alert infoAlert = new Alert("", Resources.infoAlertStyle);
    /**
     * 0 means no request has been made yet, so run skips the timeout check until the first one.
     */
    long lastRequestTime = 0;
    /**
     * Ten seconds: if no request has started within this time, run forces needsUpdate so that
     * polling resumes even when a pass sent nothing.
     */
    long timeoutMillis = 10000;
    boolean needsUpdate = true;
    static Hashtable vservConfigHashTable;

    /**
     * Shows the wait screen and sets state and requestType to 5 with needsUpdate true, so run's
     * first pass fetches the server address.
     */
    public ChatController(MIDlet parent) throws RecordStoreException {
        midlet = parent;
        showPleaseWait();
        messages = new String[20];
        messageIndex = 0;
        needsUpdate = true;
        state = 5;
        requestType = 5;
    }

    /**
     * The wait screen stays up until the first reply puts another screen in its place; the field
     * is cleared straight after it is made current.
     */
    public void showPleaseWait() {
        waitForm = new Form("", Resources.waitFormStyle);

        waitForm.appendText("Please Wait...", Resources.waitTextStyle);
        DisplayManager.getInstance(midlet).setCurrent(waitForm);
        waitForm = null;
    }

    /**
     * The first nextInt is discarded. The result can be negative, for example "-42". run passes
     * randomId as the appcode of every request of types 0 to 4, and state is set to 1 for
     * registration.
     */
    public void generateRandomId() {
        Random random = new Random();
        random.nextInt();
        randomId = Integer.toString(random.nextInt());
        state = 1;
    }

    /**
     * If the store holds a record, the nickname field is filled from record 1, which saveNickname
     * writes with the platform's default charset; a RecordStoreException is only printed and the
     * current screen stays.
     */
    private void showSignIn() {
        try {

            if (recordStore.getNumRecords() != 0) {
                // restore the saved nickname
                byte[] messageBytes = recordStore.getRecord(1);
                String recordData = new String(messageBytes, 0, messageBytes.length);
                nicknameField.setText(recordData);
            }

            signInForm = new Form("Sign in", Resources.signInFormStyle);

            signInForm.appendText("Nickname", Resources.nicknameLabelStyle);
            signInForm.appendItem(nicknameField, Resources.nicknameFieldStyle);
            /*nickname textfield*/
            signInForm.appendText("Sex", Resources.sexLabelStyle);
            /*sex choicegroup*/
            signInForm.appendItem(sexChoice, Resources.sexChoiceStyle);

            signInForm.setCommandListener(this);
            signInForm.addCommand(startChatCommand);
            signInForm.addCommand(exitCommand);
            DisplayManager.getInstance(midlet).setCurrent(signInForm);
        }
        catch (RecordStoreException e) {

            e.printStackTrace();
        }



    }

    /**
     * Synchronized on the same monitor as run's queue-shift block, so queueing a message here and
     * dropping a sent one there cannot interleave; it dispatches first on the screen, then on the
     * command.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        if (d == signInForm) {
            if (c == startChatCommand) {
                nickname = nicknameField.getString();
                if (nickname.equals("")) {
                    nicknameAlert.setText(enterNicknamePrompt);

                    DisplayManager.getInstance(midlet).setCurrent(nicknameAlert, signInForm);
                }
                else {
                        waitFlag = 1;
                    nickname = nickname.trim();
                    // The trimmed name is stored with its spaces intact; only after that are
                    // spaces escaped for the query, so "Ann Lee" is sent as "Ann%20Lee". No other
                    // characters are escaped.
                    saveNickname(nickname);
                    nickname = replace(" ", "%20", nickname);
                    sexIndex = sexChoice.getSelectedIndex();
                    if (sexIndex == 0) {
                        sexValue = "male";
                    }
                    if (sexIndex == 1) {
                        sexValue = "female";
                    }
                    // generateRandomId, called through saveNickname, has already set state to 1;
                    // requestType 1 makes run register and fetch the list.
                    requestReady = 1;
                    requestType = 1;
                }
            }
            if (c == exitCommand) {

                 // Exit builds two Hashtable configurations, calls showAtEnd on the two agent
                 // objects and returns; this method itself never calls notifyDestroyed.
                 vservConfigHashTable = new Hashtable();
                    vservConfigHashTable.put("analyticsName", "MOBILECHAT");
                    vservConfigHashTable.put("propId", "YOUR_PROP_ID");

                    VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
                    vservAgent.showAtEnd();

                    vservConfigHashTable = new Hashtable();
                    vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
                    vservConfigHashTable.put("showAt", "both");
                    vservConfigHashTable.put("viewMandatory_end", "true");

                    VSERV_BCI_CLASS_000 at = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);

                at.showAtEnd();
                return;
            }
        }
        if (d == chatListScreen) {
            if (c == openChatCommand) {
                hasSelectedChat = true;
                // The list index also indexes appCodes, because showChatList appends nicknames in
                // the same order in which it fills appCodes.
                chatListIndex = chatListScreen.getSelectedIndex();
                selectedNickname = chatListScreen.getString(chatListIndex);
                selectedAppCode = appCodes[chatListIndex];
                requestReady = 1;
                // run sends the type 2 request only while sessionId is null or the text "null".
                state = 2;
                requestType = 2;
                needsUpdate = true;
            }
            if (c == exitCommand) {
                 vservConfigHashTable = new Hashtable();
                    vservConfigHashTable.put("analyticsName", "MOBILECHAT");
                    vservConfigHashTable.put("propId", "YOUR_PROP_ID");

                    VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
                    vservAgent.showAtEnd();

                    vservConfigHashTable = new Hashtable();
                    vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
                    vservConfigHashTable.put("showAt", "both");
                    vservConfigHashTable.put("viewMandatory_end", "true");



                    VSERV_BCI_CLASS_000 at = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);

                at.showAtEnd();
                return;
            }
        }
        if (d == connectForm) {
            if (c == confirmCommand) {
                // The peer accepted here came from a type 0 reply that set sessionId, so run's
                // type 2 branch sends nothing while sessionId stays set.
                hasOtherUser = true;
                chatEnded = false;
                showChatFormWithBack();
                requestReady = 1;
                state = 2;
                requestType = 2;
                needsUpdate = true;
            }
        }
        if (d == waitForm) {
            if (c == okCommand) {
                requestReady = 1;
                state = 5;
                requestType = 5;
                needsUpdate = true;
            }
        }
        if (d == disconnectForm) {
            // Clearing chatListScreen and sessionId lets run's type 1 branch, which requires
            // chatListScreen to be null, register again and rebuild the list.
            if (c == dismissCommand) {
                requestReady = 1;
                chatListScreen = null;

                sessionId = null;
                state = 1;
                requestType = 1;
                needsUpdate = true;
            }
        }
        if (d == chatForm) {
            if (c == sendCommand) {
                needsUpdate = true;
                // An empty send queues nothing and just switches to polling with type 4.
                if (messageField.getString().equals("")) {
                    messageSent = false;
                    state = 4;
                    requestType = 4;

                }
                else {
                    // The raw text goes into the queue slot first so the bubble can show it; the
                    // bubble shows the nickname with "%20" turned back into spaces, styled by the
                    // user's own sex.
                    messages[messageIndex] = messageField.getString();
                    requestReady = 1;
                    messageSent = true;
                    chatInput.setDefaultCommand(sendCommand);
                    ChatItem response = null;

                    String nicknameWithoutPercent = replace("%20", " ", nickname);
                    if (sexIndex == 0) {
                        response = new ChatItem(null, nicknameWithoutPercent + "-" + messageField.getString(), null, Resources.maleBubbleStyle);
                    }
                    if (sexIndex == 1) {
                        response = new ChatItem(null, nicknameWithoutPercent + "-" + messageField.getString(), null, Resources.femaleBubbleStyle);
                    }

                    chatForm.scroll(-40);
                    chatForm.addChatItem(response);
                    lineCount++;


                    // The slot is encoded only after the bubble has been built, so the screen
                    // shows the raw text while the queue holds query-ready text.
                    messages[messageIndex] = encode(messages[messageIndex]);
                    messages[messageIndex] = messages[messageIndex].trim();
                    messageCount++;
                    if (lineCount == maxLines - 1) {
                       canAddMessage=false;
                        canAddLine = false;
                        
                    }
                   
                    // At index 19 (length - 1) the index stops advancing, so further messages
                    // overwrite the last slot until run drains the queue.
                    if (messageIndex < messages.length - 1) {
                        messageIndex++;
                        
                    }

                    messageField.setString("");
                        // requestType 3 makes run send messages[0] on its next pass.
                        state = 3;
                        requestType = 3;
                }

            }
            if (c == clickAdCommand) {
            }
            if (c == backCommand) {
                DisplayManager.getInstance(midlet).setCurrent(chatListScreen);
            }
            if (c == endChatCommand) {
                // chatEnded makes case 4 skip polls, and requestReady 0 blocks fetchUrl for every
                // request except screenType=2 ones.
                chatEnded = true;
                waitFlag = 1;
                requestReady = 0;
                needsUpdate = true;
                disconnectForm = new Form("", Resources.dialogFormStyle);
                disconnectForm.setCommandListener(this);
                disconnectForm.addCommand(dismissCommand);
                disconnectForm.appendText(disconnectMessage, Resources.dialogTextStyle);
                DisplayManager.getInstance(midlet).setCurrent(disconnectForm);
                chatListScreen = null;
            }
        }
    }

    /**
     * Scans from the left, replacing each non-overlapping occurrence; for example, replace("~~~",
     * "\n", "a~~~b") gives "a", a newline, then "b".
     */
    public static String replace(String oldString, String newString, String oldResponse) {
        StringBuffer sBuffer = new StringBuffer();
        int index = 0;
        while ((index = oldResponse.indexOf(oldString)) != -1) {
            sBuffer.append(oldResponse.substring(0, index) + newString);
            oldResponse = oldResponse.substring(index + oldString.length());
        }
        sBuffer.append(oldResponse);
        return sBuffer.toString();
    }

    // a query value: letters and digits as they are, all else as %XX of its UTF-8 bytes
    public static String encode(String text) {
        StringBuffer sBuffer = new StringBuffer();
        try {
            // Multi-byte characters become several escapes; for example, "é" is the UTF-8 bytes C3
            // A9, giving "%C3%A9".
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns the signed byte into 0–255, so byte -61 becomes 195 (0xC3) rather
                // than a negative number.
                int b = bytes[i] & 0xFF;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                    sBuffer.append((char) b);
                }
                else {
                    // ORing with 0x100 forces three hex digits and substring(1) keeps the last
                    // two, so byte 10 gives "10a", then "0a", then "%0A".
                    sBuffer.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            // If the charset is missing, the method returns whatever was built, which is an empty
            // string.
            e.printStackTrace();
        }
        return sBuffer.toString();
    }

    public void fetchUrl(String wapurl) {
        // Lowercasing lets "screenType=2" match; because the base address comes before "?", the
        // match index is above 0, so chat-start requests pass even while requestReady is 0.
        if (requestReady == 1 || wapurl.toLowerCase().indexOf("screentype=2") > 0) {
            infoAlert.setText("Please Wait....");

            if (waitFlag == 1) {
                DisplayManager.getInstance(midlet).setCurrent(infoAlert);
            }
            requestUrl = wapurl;
            String responseMessage = null;
            // Set before the connection opens, so other calls made during this request are skipped
            // unless they are screenType=2.
            requestReady = 0;

            responseBody = null;
            int chr;
            try {
                httpConnection = (HttpConnection) Connector.open(requestUrl);
                httpConnection.setRequestMethod(HttpConnection.GET);
                // The message is read before the status code so that a non-200 reply can be
                // rethrown with it as the IOException text.
                responseMessage = httpConnection.getResponseMessage().toString();
                if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                    responseBody = "";
                    responseStream = httpConnection.openInputStream();
                    Reader responseReader = new InputStreamReader(responseStream, "UTF-8");
                    // Reads one character at a time through a UTF-8 reader, appending each to
                    // responseBody.
                    while ((chr = responseReader.read()) != -1) {
                        responseBody += (char) chr;
                    }
                    // requestReady is restored before handleResponse runs, so a handler can set it
                    // back to 0, as the type 0 branch does.
                    requestReady = 1;
                    if (requestType == sentRequestType) {
                        handleResponse(responseBody);
                    }
                }
                else {
                    throw new IOException(responseMessage);
                }
            }
            catch (Exception e) {
                // Every failure lands here, including a non-200 status and exceptions thrown
                // inside handleResponse such as a bad list length; the alert shows the exception
                // text, and needsUpdate makes run retry on its next pass.
                needsUpdate = true;
                infoAlert.setText(e.toString());
                DisplayManager.getInstance(midlet).setCurrent(infoAlert);

                e.printStackTrace();
            }
            finally {
                try {
                    if (responseStream != null) {
                        responseStream.close();
                    }
                    if (httpConnection != null) {
                        httpConnection.close();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads the per-user keys by position: a listLength of "3" reads appcode0 to appcode2,
     * nickname0 to nickname2 and sex0 to sex2. A non-numeric length throws NumberFormatException,
     * which fetchUrl catches.
     */
    private void showChatList() {
        signInForm = null;
        disconnectForm = null;
        chatListScreen = new List("Chatlist", List.IMPLICIT, Resources.chatListStyle);
        int nickNumber = Integer.parseInt(listLength);
        if (nickNumber > appCodes.length) {
            nickNumber = appCodes.length;
        }
        chatListScreen.setCommandListener(this);

        chatListScreen.setSelectCommand(openChatCommand);
        chatListScreen.addCommand(exitCommand);

        for (loopIndex = 0; loopIndex <= nickNumber-1; loopIndex++) {
            appCodes[loopIndex] = responseParser.getValue(responseBody, "appcode" + loopIndex);
            nicknames[loopIndex] = responseParser.getValue(responseBody, "nickname" + loopIndex);
            sexes[loopIndex] = responseParser.getValue(responseBody, "sex" + loopIndex);
            chatListScreen.append(nicknames[loopIndex], null, Resources.chatListItemStyle);
        }

        waitFlag = 0;
        DisplayManager.getInstance(midlet).setCurrent(chatListScreen);
    }

    /**
     * All requests except case 5 are built on baseUrl, so they assume the type 5 reply has already
     * set it; appCode is randomId as passed by run.
     */
    private void sendChatRequest(String nickname, String sex, int state2, String appCode, String selectedAppCode, int messageCount2, String receivedChatId2, String sessionId2, String message) {
        needsUpdate = false;
        // a command given while the request is made changes requestType: the reply is not for that command
        sentRequestType = state2;
        System.gc();
        switch (state2) {
            // look up a session for this user
            case 0:

                screenTypeParam = "screenType=0";
                requestUrl = baseUrl + "?" + screenTypeParam + "&appcode=" + appCode;
                fetchUrl(requestUrl);


                break;
            // register and fetch the user list
            case 1:
                screenTypeParam = "screenType=1";
                requestUrl = baseUrl + "?" + screenTypeParam + "&appcode=" + appCode + "&nickname=" + nickname + "&sex=" + sex;
                fetchUrl(requestUrl);

                break;
            // start a chat with the selected user
            case 2:
                chatEnded = false;
                screenTypeParam = "screenType=2";
                requestUrl = baseUrl + "?" + screenTypeParam + "&appcode=" + appCode + "&nameappcode=" + selectedAppCode;
                fetchUrl(requestUrl);

                break;
            // send the queued message and poll
            case 3:
                screenTypeParam = "screenType=3";
                // After a real send, chatid carries messageCount; otherwise it is left empty.
                // message is always messages[0] as passed by run.
                if (messageSent) {
                    requestUrl = baseUrl + "?" + screenTypeParam + "&appcode=" + appCode + "&sessionid=" + sessionId2 + "&chatid=" + messageCount2 + "&lastReceivedchatID=" + receivedChatId2 + "&talkstring=" + message;
                }
                else {
                    requestUrl = baseUrl + "?" + screenTypeParam + "&appcode=" + appCode + "&sessionid=" + sessionId2 + "&chatid=&lastReceivedchatID=" + receivedChatId2 + "&talkstring=" + message;
                }


                fetchUrl(requestUrl);
                break;

            // poll for new messages
            case 4:
                screenTypeParam = "screenType=3";

                requestUrl = baseUrl + "?" + screenTypeParam + "&appcode=" + appCode + "&sessionid=" + sessionId2 + "&chatid=&lastReceivedchatID=" + receivedChatId2 + "&talkstring=";
                // Once a chat has ended, no poll is sent; needsUpdate stays false until run's
                // timeout raises it again.
                if (!chatEnded) {
                    fetchUrl(requestUrl);
                }
                break;
            // fetch the chat server address
            case 5:
                // A fixed address with no query; handleResponse takes the whole body as baseUrl.
                requestUrl = "http://chatlinks.example/chat/chatlink.txt";
                fetchUrl(requestUrl);
                break;
            default:
                break;
        }
    }

    //-----------------CHATFORM----------------

    private void showChatForm() {


        ChatItem chatItem = null;

        chatForm = new Form("", Resources.chatFormStyle);
        chatForm.setCommandListener(this);
        chatForm.addCommand(sendCommand);

        chatForm.addCommand(endChatCommand);

        chatForm.appendItem(Graphics.BOTTOM, messageField, Resources.messageFieldStyle);/*append textfield*/

        // A greeting bubble "name-hii" is styled opposite to the user's own sex, matching how
        // replies are shown. If both flags are set, two bubbles are added and the otherNickname
        // title wins.
        if (hasSelectedChat) {
            chatForm.setTitle(selectedNickname);

        if(sexIndex==0){
            chatItem = new ChatItem(null, selectedNickname+"-"+"hii", null, Resources.femaleBubbleStyle);
        }
        if(sexIndex==1){
            chatItem = new ChatItem(null, selectedNickname+"-"+"hii", null, Resources.maleBubbleStyle);
        }
        chatForm.addChatItem(chatItem);

        }
        if (hasOtherUser) {
            chatForm.setTitle(otherNickname);
            if(sexIndex==0){
            chatItem = new ChatItem(null, otherNickname+"-"+"hii", null, Resources.femaleBubbleStyle);
        }
        if(sexIndex==1){
            chatItem = new ChatItem(null, otherNickname+"-"+"hii", null, Resources.maleBubbleStyle);
        }
        chatForm.addChatItem(chatItem);
        }
        DisplayManager.getInstance(midlet).setCurrent(chatForm);


    }

    /**
     * Used when a peer starts the chat: it has the same layout plus a Back command to the list,
     * and no greeting bubble.
     */
    private void showChatFormWithBack() {
        connectForm = null;
        chatForm = new Form("", Resources.chatFormStyle);
        chatForm.setCommandListener(this);
        chatForm.addCommand(sendCommand);
        chatForm.addCommand(backCommand);

        chatForm.addCommand(endChatCommand);


        chatForm.appendItem(Graphics.BOTTOM, messageField, Resources.messageFieldStyle);/*append textfield*/
        if (hasSelectedChat) {
            chatForm.setTitle(selectedNickname);
        }
        if (hasOtherUser) {
            chatForm.setTitle(otherNickname);
        }
        DisplayManager.getInstance(midlet).setCurrent(chatForm);
    }

    //-----------append string to bottom----------------

    private void appendTalkString() {
        ChatItem response = null;

        // The server marks line breaks with "~~~", so "hi~~~there" is shown on two lines.
        talkString = replace("~~~", "\n", talkString);
        // Incoming text uses the style opposite to the user's own bubbles, so a male user (index
        // 0) sees replies in the female style.
        if (sexIndex == 0) {
            response = new ChatItem(null, talkString.trim(), null, Resources.femaleBubbleStyle);
        }
        if (sexIndex == 1) {
            response = new ChatItem(null, talkString.trim(), null, Resources.maleBubbleStyle);
        }

        chatForm.scroll(-40);
        chatForm.addChatItem(response);
        // Remembering the id makes a later poll that returns the same ReceivedChatID skip
        // appending the same text again.
        lastReceivedChatId = receivedChatId;
        talkString = "";
    }

     /**
      * Overwrites record 1 if the store has records, otherwise adds the first one, then closes the
      * store. generateRandomId is reached only when no RecordStoreException escapes the outer try.
      */
     private void saveNickname(String name) {
        try {
            if (recordStore.getNumRecords() != 0) {
                byte[] bytes = name.getBytes();
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
            else {
                try {
                    byte[] bytes = name.getBytes();
                    recordStore.addRecord(bytes, 0, bytes.length);
                }
                catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
            recordStore.closeRecordStore();
            generateRandomId();
        }
        catch (RecordStoreException e) {

            e.printStackTrace();
        }
    }

    // polls the server; a request is forced once the timeout has passed
    public void run() {
        while (true) {
            // Example: with lastRequestTime 1000 and now 11001 the gap is 10001, which is over
            // 10000, so a request is forced.
            if (lastRequestTime > 0) {
                long currentTimeMillis = Calendar.getInstance().getTime().getTime();

                if (currentTimeMillis - lastRequestTime > timeoutMillis) {
                    needsUpdate = true;
                }
            }
            if (needsUpdate) {
                // The time is stamped on every pass in which needsUpdate is set, even if no branch
                // below sends.
                lastRequestTime = Calendar.getInstance().getTime().getTime();
                if (requestType == 0) {
                    state = 0;
                    // messages[0] is passed on every call but only case 3 puts it into the query.
                    sendChatRequest(nickname, sexValue, state, randomId, selectedAppCode, messageCount, receivedChatId, sessionId, messages[0]);
                }
                if (requestType == 1) {
                    state = 1;
                    // Registration is sent only while no list screen exists, so an existing list
                    // is not rebuilt.
                    if (chatListScreen == null) {
                        sendChatRequest(nickname, sexValue, state, randomId, selectedAppCode, messageCount, receivedChatId, sessionId, messages[0]);
                    }
                }
                if (requestType == 2) {
                    state = 2;
                    if (sessionId == null || sessionId.equals("null")) {
                        sendChatRequest(nickname, sexValue, state, randomId, selectedAppCode, messageCount, receivedChatId, sessionId, messages[0]);
                    }
                }
                if (requestType == 3) {
                    state = 3;
                    // messageIndex 0 means the queue is empty, so the pass switches to polling
                    // without sending.
                    if (messageIndex == 0) {
                        state = 4;
                        requestType=4;
                    }
                    else {
                        sendChatRequest(nickname, sexValue, state, randomId, selectedAppCode, messageCount, receivedChatId, sessionId, messages[0]);

                        state = 4;
                        requestType=4;
                        // drop the message just sent from the queue; send the next one, if any
                        synchronized (this) {
                        // Shifts the queue one slot left after a send. Example: with messageIndex
                        // 2 and messages "a","b", sending "a" leaves "b","" and index 1, so the
                        // next pass sends "b"; sending that leaves index 0 and switches to type 4.
                        for (int saveMessage = 0; saveMessage < messageIndex - 1; saveMessage++) {
                            messages[saveMessage] = messages[saveMessage + 1];
                          }
                        if(messageIndex>=1){
                           messages[messageIndex - 1] = "";
                        }
                       
                         messageIndex=messageIndex-1;
                       
                          if(messageIndex<1){
                            messageIndex=0;
                            messages[messageIndex]="";
                            state = 4;
                            requestType=4;
                           }
                          else {
                            state = 3;
                            requestType = 3;
                          }
                        }
                  }

                }
                // This is a separate if, not an else: when the type 3 branch above has just
                // switched to 4, a poll is sent in the same pass.
                if (requestType == 4) {
                    state = 4;
                    sendChatRequest(nickname, sexValue, state, randomId, selectedAppCode, messageCount, receivedChatId, sessionId, messages[0]);
                }
                // Once the type 5 reply sets baseUrl, this branch stops sending even though
                // requestType stays 5 until sign-in.
                if (requestType == 5 && baseUrl.equals("")) {
                    state = 5;
                    sendChatRequest(nickname, sexValue, state, randomId, selectedAppCode, messageCount, receivedChatId, sessionId, messages[0]);
                }
            }
        }
    }

    /**
     * The branches run in this order within one call: the type 1 branch sets requestType to 0 only
     * after the type 0 check, so no type 0 handling happens in the same call.
     */
    private void handleResponse(String responseString) {
        if (requestType == 0) {
            sessionId = responseParser.getValue(responseString, "sessionid");
            otherNickname = responseParser.getValue(responseString, "othernickname");
            // A sessionid of the text "null" means no peer yet; polling continues and this branch
            // does nothing.
            if ("null".compareTo(sessionId) != 0) {
                hasOtherUser = true;
                messageSent = false;
                // the chat is reported once: ask no more until it is taken
                requestReady = 0;
                connectForm = new Form("", Resources.dialogFormStyle);
                connectForm.setCommandListener(this);
                connectForm.addCommand(confirmCommand);
                connectForm.appendText(otherNickname + " " + connectMessage, Resources.dialogTextStyle);
                DisplayManager.getInstance(midlet).setCurrent(connectForm);
            }
        }
        if (requestType == 1) {
            listLength = responseParser.getValue(responseString, "lengthoflist");

            showChatList();
            state = 0;
            requestType = 0;
        }
        // Checking state as well means only the reply to the request run marked as type 3 is
        // handled here.
        if (requestType == 3 && state == 3) {
            sessionId = responseParser.getValue(responseString, "sessionid");
            receivedChatId = responseParser.getValue(responseString, "ReceivedChatID");
            talkString = responseParser.getValue(responseString, "talkstring");
            if (!talkString.equals("")) {
                // Text is appended only when its id differs from the last one shown.
                if (lastReceivedChatId.compareTo(receivedChatId) != 0) {
                    appendTalkString();
                }
            }
            
        }
        if (requestType == 4 && state == 4) {
            sessionId = responseParser.getValue(responseString, "sessionid");
            receivedChatId = responseParser.getValue(responseString, "ReceivedChatID");
            talkString = responseParser.getValue(responseString, "talkstring");
            if (!talkString.equals("")) {
                if (lastReceivedChatId.compareTo(receivedChatId) != 0) {
                    appendTalkString();
                }
            }

        }
        // Any body other than the text "null" becomes the prefix placed before "?screenType=…" in
        // all later requests.
        if (requestType == 5 && "null".compareTo(responseString) != 0) {
            baseUrl = responseString;

            showSignIn();
        }
        // requestType stays 2 after this; because sessionId is now set, run sends nothing until a
        // send command switches it to 3 or 4.
        if (requestType == 2) {
            messageSent = true;
            sessionId = responseParser.getValue(responseString, "sessionid");
            chatStarted = true;
            showChatForm();
            
        }
        // Setting needsUpdate makes run issue the next request on its next pass instead of waiting
        // for the timeout.
        needsUpdate = true;
    }
}
