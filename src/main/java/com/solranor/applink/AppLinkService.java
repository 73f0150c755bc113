/*
 * Keeps a connection to the car's head unit open while the phone is linked, and lets a driver call
 * students by voice command or by an on-screen button. startProxy creates the proxy, which then
 * delivers head-unit events to the listener methods here. HMI status changes show the welcome
 * screen and upload images. A call request sets pendingCall and asks the vehicle for GPS when the
 * stored fix is at least a minute old, then builds a choice menu of nearby students; the chosen
 * entry goes to the student repository, and handleCallResult later announces the outcome. Most
 * requests take their ids from the shared correlationCounter, and two stop tasks end the service
 * once no proxy is connected.
 */
package com.solranor.applink;

import enums.DisplayType;
import enums.DriverDistractionState;
import enums.FileType;
import enums.HmiLevel;
import enums.ImageSource;
import enums.InteractionMode;
import enums.Language;
import enums.ProxyCloseReason;
import enums.SoftButtonSystemAction;
import enums.SoftButtonType;
import enums.SpeechCapabilities;
import enums.TextAlignment;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ford.syncV4.exception.SyncException;
import com.ford.syncV4.exception.SyncExceptionCause;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfbase.beans.StudentBeans;
import com.solranor.fsfpasb.R;

import transport.TcpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import proxy.ProxyContract;
import proxy.ProxyListener;
import proxy.SyncProxy;

import support.PoolState;
import students.StudentListCallback;

import geofence.GeofenceArea;

import app.storage.PhotoCache;
import util.SessionManager;

import rpc.Alert1ExtraInfo;
import rpc.Alert1Info;
import rpc.Alert2Info;
import rpc.Alert3Info;
import rpc.Alert4Info;
import rpc.Alert5Info;
import rpc.Alert6Info;
import rpc.Alert7Info;
import rpc.Alert8Info;
import rpc.Alert9Info;
import rpc.Alert10Info;
import rpc.Alert11Info;
import rpc.Alert13Info;
import rpc.Alert15Info;
import rpc.Alert16Info;
import rpc.AlertMessage;
import rpc.ButtonEvent;
import rpc.Choice;
import rpc.ChoiceResponse;
import rpc.CreateChoiceSet;
import rpc.DeleteChoiceSet;
import rpc.GetVehicleData;
import rpc.GpsData;
import rpc.Image;
import rpc.OnCommand;
import rpc.OnDriverDistraction;
import rpc.OnHMIStatus;
import rpc.PerformInteraction;
import rpc.Prompt;
import rpc.PutFile;
import rpc.PutFileResponse;
import rpc.RpcC;
import rpc.RpcD;
import rpc.RpcE;
import rpc.RpcJ;
import rpc.RpcLowerA;
import rpc.RpcLowerA0;
import rpc.RpcLowerC;
import rpc.RpcLowerD;
import rpc.RpcLowerG;
import rpc.RpcLowerI;
import rpc.RpcLowerJ;
import rpc.RpcLowerM;
import rpc.RpcLowerN;
import rpc.RpcLowerO;
import rpc.RpcLowerQ;
import rpc.RpcLowerS;
import rpc.RpcLowerT;
import rpc.RpcLowerV;
import rpc.RpcLowerZ;
import rpc.RpcM;
import rpc.RpcN;
import rpc.RpcO;
import rpc.RpcQ;
import rpc.RpcR;
import rpc.RpcS;
import rpc.RpcT;
import rpc.RpcV;
import rpc.RpcW;
import rpc.RpcX;
import rpc.SetAppIcon;
import rpc.Show;
import rpc.SoftButton;
import rpc.Speak;
import rpc.TtsChunk;
import rpc.VehicleDataResponse;
import rpc.VoiceCommandRequest;

/**
 * AppLink service running as long the car is connected.
 */


public class AppLinkService extends Service implements GeofenceArea,
        ProxyListener {

    // Class variable
    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean testMode = false;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service
     * object is alive.
     */
    private static AppLinkService instance = null;

    /* local variables */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Latitude of the last vehicle GPS reply; a failed reply or one without GPS data sets it to 0,
     * and that 0 still goes to getStudentsNear.
     */
    private double latitude;

    private double longitude;

    /**
     * Time of the last vehicle-data reply, successful or not; null until the first reply, which
     * makes isLocationStale report true.
     */
    private Date lastLocationTime;

    /**
     * Incremented for nearly every request sent, so that replies can be matched to requests; the
     * file-id fields below keep some of its values for onPutFileResponse.
     */
    private int correlationCounter = 0;

    /**
     * Null before startProxy, after a failed creation and after closeProxy; the sending methods
     * call it directly and expect a live proxy.
     */
    private SyncProxy proxy = null;

    /**
     * Taken from the application in onCreate or replaced through setStudentRepository; while it is
     * null, a call request shows the login prompt instead of a menu.
     */
    private StudentListCallback studentRepository;

    /**
     * Makes the welcome text and speech happen once per service object, even though every HMI_FULL
     * calls showWelcomeAndCommands.
     */
    private boolean welcomeShown = false;

    /**
     * Set by the voice command or the soft button and cleared by whichever first builds the menu:
     * requestGpsLocation with a fresh fix, or onGetVehicleDataResponse.
     */
    private boolean pendingCall;
    /**
     * Reset to false on each HMI_NONE or HMI_BACKGROUND and then read from the system
     * capabilities; it decides image uploads, choice images, the soft button type and which
     * PutFile replies are acted on.
     */
    private boolean graphicsSupported;

    /**
     * Empty until the first HMI_NONE or HMI_BACKGROUND; used as the first line of the welcome
     * show.
     */
    private String appName = "";

    /**
     * Read from the system capabilities before they are refreshed; here it only chooses between
     * two log messages.
     */
    private DisplayType displayType;

    /**
     * Last HMI level reported; forced to HMI_NONE when the proxy closes or the service is
     * destroyed, and checked by resumeAudioStream.
     */
    private HmiLevel hmiLevel;

    /**
     * Correlation id of the app icon PutFile; a successful reply with this id makes
     * onPutFileResponse send SetAppIcon.
     */
    private int appIconFileId;

    /**
     * Correlation id of the main graphic upload, kept from the counter when that upload is sent.
     */
    private int graphicFileId;

    /**
     * Correlation id of the call-button icon upload; a matching successful reply is only logged.
     */
    private int chamaIconFileId;
    /**
     * True after HMI_FULL and false after HMI_NONE; one of the conditions resumeAudioStream needs
     * before it acquires the pool.
     */
    private boolean hmiReady;

    /**
     * The voice command sets this to false and the soft button sets it to true; it picks the
     * interaction mode and whether a failed choice is answered with speech.
     */
    private boolean manualOnly = true;

    /**
     * Students from the latest addChildrenChoices; a choice id minus 2000 indexes into it, and an
     * index equal to its size stands for the all-students choice.
     */
    private ArrayList<StudentBeans> students;
    /**
     * Example: with three students the choices are 2000 to 2002 plus 2003 for all, so picking 2003
     * gives 3, which equals students.size().
     */
    private int calledStudentIndex;

    /**
     * Stop idle timer. Waits for an active proxy to go inactive before
     * destroying service.
     */
    private final Runnable idleStopTask = new Runnable() {

        @Override
        public void run() {
            // getIsConnected() is read here as the proxy's active flag; the service stops only when there is no
            // proxy or it reports inactive, and otherwise the check is not posted again.
            if (proxy == null || !proxy.getIsConnected()) {
                Log.v("FSFAPPLink", "Inside Service 2");
                // Call Destroy Service If Proxy Don't Close This Will Keep Service Open
                stopHandler.removeCallbacks(idleStopTask);
                // Both runnables are removed so that the other one, if still queued, cannot call
                // stopSelf a second time.
                stopHandler.removeCallbacks(delayedStopTask);
                Log.v("FSFAPPLink", "Stop Service");
                stopSelf();
            }
        }
    };

    /**
     * Stop idle timer. Does the actual task of destroying service.
     */
    private final Runnable delayedStopTask = new Runnable() {

        // Posted five seconds ahead by resetIdleTimer; it uses the same no-proxy-or-inactive test
        // as idleStopTask before stopping the service.
        @Override
        public void run() {
            if (proxy == null || !proxy.getIsConnected()) {
                stopHandler.removeCallbacks(idleStopTask);
                stopHandler.removeCallbacks(delayedStopTask);
                Log.v("FSFAPPLink", "Stop Service 2");
                stopSelf();
            }
        }

    };

    /**
     * Loads a raw resource fully into memory and sends it as a non-system PNG PutFile under the
     * caller's correlation id, so onPutFileResponse can tell which upload a reply belongs to. A
     * send failure is only printed, so no reply arrives for that id; a resource that cannot be
     * read leaves the bulk data null.
     */
    private void uploadImage(int resource, String imageName, int correlationId,
                             boolean persistent) {
        Log.i("FSFAPPLink", "Upload Image Inicio");

        PutFile putFile = new PutFile();
        putFile.setFileName(imageName);
        putFile.setFileType(FileType.GRAPHIC_PNG);
        putFile.setCorrelationId(correlationId);
        putFile.setPersistentFile(persistent);
        Log.i("FSFAPPLink", "Upload Set File System");
        putFile.setSystemFile(false);
        putFile.setBulkData(readRawResource(resource));
        try {
            Log.i("FSFAPPLink", " Send Upload RPCRequest");
            proxy.sendRpc(putFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("FSFAPPLink", "Upload Image Fim");
    }

    private boolean isLocationStale() {
        // Integer division on seconds: a fix 59.9 s old counts as 59 and is fresh, while one 60.0
        // s old counts as 60 and is stale.
        return lastLocationTime == null || ((new Date().getTime() - lastLocationTime.getTime()) / 1000) >= 60;
    }

    /**
     * With a stale or missing fix it speaks a waiting message and asks the vehicle for GPS seven
     * seconds later, and the menu is then built in onGetVehicleDataResponse. With a fresh fix it
     * builds the menu at once from the stored coordinates, but only when a call is pending.
     */
    private void requestGpsLocation() {
        Log.v("FSFAPPLink", "INICIA BUSCA GPS");
        if (isLocationStale()) {
			/* speak waiting confirmation */
            speak(getStringResource("Speak_GetPosicaoGPS"));
            // Request GPS position from vehicle
            /* Give it a little time so we can announce the waiting statement first */
            TimerTask task = new TimerTask() {
                // launch a runnable on the handler, so it happens in the main looper thread
                @Override
                public void run() {
                    gpsHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestVehicleData();//request location call
                        }
                    });
                }
            };

            // Each call starts its own Timer, so two presses within seven seconds send two
            // vehicle-data requests; the first reply clears pendingCall, and the second then
            // builds nothing.
            Timer timer = new Timer();
            timer.schedule(task, 7000L);
        } else {
            // See if need to send menu after GPS response or can directly respond
            if (pendingCall) {
                // Clearing the flag here keeps a late vehicle-data reply from opening the same
                // menu a second time.
                addChildrenChoices();
                pendingCall = false;
            }
        }
    }

    /**
     * Asks the repository for students near the stored coordinates and turns them into one choice
     * set: choice 2000 plus the index for each student, then one more for all of them, with a
     * matching list of spoken prompts. It then sends delete, create and perform for set 0. An
     * empty list only speaks the far-from-school message and sends no menu.
     */
    private void addChildrenChoices() {
        Log.v("FSFAPPLink", "ADD FILHOS");
        students = studentRepository.getStudentsNear(latitude,
                longitude);
        Log.v("FSFAPPLink", "ADD FILHOS 1" + students.size());

        if (students.isEmpty()) {
            speak(getStringResource("Speak_LongeUnidadeEscolar"));
        } else {
            Log.v("FSFAPPLink", "ADD FILHOS 3");
            Vector<Choice> choices = new Vector<>();
            Vector<String> tokenList = new Vector<>();
            Vector<TtsChunk> choiceTts = new Vector<>();

            TtsChunk ttsChunk;
            int count = 0;

            // The loop counter is declared outside the loop because its final value, the student
            // count, becomes the id of the all-students choice below.
            for (count = 0; count < students.size(); ++count) {
                String kw_filho = students.get(count).getName();
                Log.v("FSFAPPLink", "ADD Filho: " + kw_filho);
                // Example: the student at index 0 gets the menu text made of the Filho string,
                // then 1, a dash and the full name; the same text is also the first voice command.
                String vr_command = getStringResource("Filho") + " " + (count + 1)
                        + " - " + kw_filho;

                Vector<String> vcmd = new Vector<String>();
                vcmd.add(vr_command);

                // The numbered phrases let the driver pick by position with any of three words,
                // without saying the name.
                vcmd.add(getStringResource("Filho") + " " + (count + 1));
                vcmd.add(getStringResource("Aluno") + " " + (count + 1));
                vcmd.add(getStringResource("Crianca") + " " + (count + 1));
                vcmd.add(kw_filho);
                // add individual name words (like only first or last name)
                String[] kw_filhoParts = kw_filho.split("\\s+");
                // A one-word name is skipped here because the full name was already added as a
                // voice command above.
                if (kw_filhoParts.length > 1) {
                    for (String kw_filhoName : kw_filhoParts) {
                        if (!tokenList.contains(kw_filhoName)) {
                            vcmd.add(kw_filhoName);
                            tokenList.add(kw_filhoName);
                        }
                    }
                }


                Choice choice = new Choice();
                // Ids start at 2000 so that onChoiceResponse can get back the list index by
                // subtracting 2000.
                int choiceId = 2000 + count;
                Log.v("FSFAPPLink","Choice ID " + kw_filho + " = 2000" + count);
                choice.setChoiceId(choiceId);
                choice.setVoiceCommands(vcmd);
                choice.setMenuName(vr_command);

                if (graphicsSupported) {
                    // A student without a photo file name shows foto.png, one of the images
                    // uploaded when the HMI reports NONE or BACKGROUND.
                    if (!students.get(count).getPhotoFileName().equals("")) {
                        Image im = new Image();
                        im.setValue(students.get(count).getPhotoFileName());
                        im.setImageType(ImageSource.DYNAMIC);
                        choice.setImage(im);
                    } else {
                        Image im = new Image();
                        im.setValue("foto.png");
                        im.setImageType(ImageSource.DYNAMIC);
                        choice.setImage(im);
                    }
                }

                choices.add(choice);

                ttsChunk = new TtsChunk();
                // Spoken description of this entry: the numbered phrase and the name, joined by
                // the Or string resource.
                ttsChunk.setText(getStringResource("Filho") + " " + (count + 1)
                        + getStringResource("Or")
                        + " " + kw_filho);
                ttsChunk.setType(SpeechCapabilities.TEXT);
                choiceTts.add(ttsChunk);
            }


            Vector<String> vcmd = new Vector<>();
            vcmd.add(getStringResource("Todos"));

            Choice choice = new Choice();
            // After the loop count equals students.size(), so with two students the all-students
            // choice gets id 2002, and 2002 minus 2000 maps back to the list size.
            int choiceId = 2000 + count;
            choice.setChoiceId(choiceId);
            Log.v("FSFAPPLink","Choice ID Todos = " + choiceId);
            choice.setVoiceCommands(vcmd);
            choice.setMenuName(getStringResource("Todos"));

            if (graphicsSupported) {
                Image im = new Image();
                im.setValue("ford_todosfilhos_icon.png");
                im.setImageType(ImageSource.DYNAMIC);
                choice.setImage(im);
            }

            choices.add(choice);

            ttsChunk = new TtsChunk();

            ttsChunk.setText(getStringResource("Speak_Help_All"));
            ttsChunk.setType(SpeechCapabilities.TEXT);
            choiceTts.add(ttsChunk);

            // The set of an earlier menu is deleted first: the head unit refuses a set id it
            // already holds, and the interaction would show that stale set.
            DeleteChoiceSet ds = new DeleteChoiceSet();
            // Set id 0 is reused on every menu, which is why the earlier set is removed before
            // being created again.
            ds.setChoiceSetId(0);
            ds.setCorrelationId(correlationCounter++);

            CreateChoiceSet cs = new CreateChoiceSet();
            cs.setChoiceSetId(0);
            cs.setChoiceSet(choices);
            cs.setCorrelationId(correlationCounter++);

            TtsChunk initalPrompt = new TtsChunk();
            initalPrompt.setText(getStringResource("PerguntaEscolhaFilho"));
            initalPrompt.setType(SpeechCapabilities.TEXT);

            PerformInteraction pi = new PerformInteraction();
            Vector<TtsChunk> initialPromptChunks = new Vector<TtsChunk>();
            initialPromptChunks.add(initalPrompt);
            pi.setInitialPrompt(initialPromptChunks);
            pi.setChoiceSet(choiceTts);
            pi.setHelpPrompt(getStringResource("PerguntaEscolhaFilho"));
            Vector<Integer> csId = new Vector<Integer>();
            // This must be the same set id as in the CreateChoiceSet above, or the interaction
            // would refer to a set that does not exist.
            csId.add(0);
            pi.setChoiceIds(csId);
            // A request started by the voice command allows both voice and touch; one started by
            // the soft button allows touch only.
            if (manualOnly)
                pi.setInteractionMode(InteractionMode.MANUAL_ONLY);
            else
                pi.setInteractionMode(InteractionMode.BOTH);
            // The head unit closes the menu after 30000 ms, that is 30 seconds, without an answer;
            // that outcome comes back through onChoiceResponse.
            pi.setTimeout(30000);
            pi.setCorrelationId(correlationCounter++);
            try {
                // The three requests are sent in this order, and a failure on one skips the ones
                // after it.
                proxy.sendRpc(ds);
                proxy.sendRpc(cs);
                proxy.sendRpc(pi);
            } catch (SyncException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on every HMI_FULL. The welcome text and speech are sent only once, but the layout,
     * the screen with its soft button and the voice command are sent again each time, so they are
     * restored when the app returns to the foreground.
     */
    private void showWelcomeAndCommands() {
        // Show welcome text on screen and speak
        if (!welcomeShown) {
            if (graphicsSupported) {
                try {
                    String message = getStringResource("BemVindo")
                            + " " + getStringResource("Filho_Sem_Fila");
                    Log.i("FSFAPPLink", "Antes Show G3");
                    proxy.show(appName, message, TextAlignment.CENTERED,
                            correlationCounter++);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            speak(getStringResource("Speak_BemVindo"));
            welcomeShown = true;
        }
        // Sending Commands to be useful while on the move without the
        // necessity of visual feedback
        Log.v("FSFAPPLink", "ADD Comands 0.1");

        // A missing repository opens the login screen unless the login screen is already up;
        // the commands below are still sent either way.
        if (studentRepository == null
                && !AppLinkApplication.getInstance().isLoginShown()) {
            Intent i = new Intent(this, Login.class);
            // A Service has no activity task of its own, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        Log.v("FSFAPPLink", "ADD Comands");
        try {
            if (graphicsSupported) {
                Log.v("FSFAPPLink", "setdisplaylayout");
                proxy.setDisplayLayout("GRAPHIC_WITH_TILES",
                        correlationCounter++);
            }

            // Add Soft Button
            Vector<SoftButton> sbuttons = new Vector<>();
            SoftButton btn1 = new SoftButton();
            // onButtonEvent subtracts 1000 from custom button ids and acts on 0, so this button
            // starts a student call with touch-only interaction.
            btn1.setSoftButtonId(1000);

            if (graphicsSupported) {
                Log.v("FSFAPPLink", "Inserting SoftButton Image");
                btn1.setType(SoftButtonType.SBT_BOTH);
                btn1.setText(getStringResource("Chamar"));
                Log.v("FSFAPPLink",
                        "Inserting SoftButton Image II");

                Image icon = new Image();
                // Refers by name to the icon uploaded in onOnHMIStatus; the image must already be
                // on the head unit for it to appear.
                icon.setValue("ford_chamafilho_icon.png");
                icon.setImageType(ImageSource.DYNAMIC);

                btn1.setSystemAction(SoftButtonSystemAction.DEFAULT_ACTION);
                btn1.setImage(icon);
                Log.v("FSFAPPLink",
                        "Inserting SoftButton Image III");
            } else {
                Log.v("FSFAPPLink", "Inserting SoftButton Sem Gen3");
                btn1.setText(getStringResource("Chamar"));
                btn1.setType(SoftButtonType.SBT_TEXT);
                btn1.setHighlighted(false);
                btn1.setSystemAction(SoftButtonSystemAction.DEFAULT_ACTION);
            }

            sbuttons.add(btn1);

            // Add Show for the screen
            Show showUconnectScreen = new Show();


            // A graphics display shows the uploaded image, while a text-only display gets the
            // welcome text in its main fields; fields 3 and 4 are set to empty strings.
            if (graphicsSupported) {
                Log.v("FSFAPPLink", "Inserting Graphics Image");
                Image graphic = new Image();
                graphic.setValue("ford_graphic185.png");
                graphic.setImageType(ImageSource.DYNAMIC);
                showUconnectScreen.setGraphic(graphic);
                Log.v("FSFAPPLink",
                        "Inserting SoftButton Image III");
            } else {
                Log.v("FSFAPPLink", "Setting MainField");
                showUconnectScreen
                        .setMainField1(getStringResource("BemVindo"));
                showUconnectScreen.setMainField2(getStringResource("Filho_Sem_Fila"));
                showUconnectScreen.setMainField3("");
                showUconnectScreen.setMainField4("");
            }

            showUconnectScreen.setCorrelationId(correlationCounter++);
            showUconnectScreen.setSoftButtons(sbuttons);

            proxy.sendRpc(showUconnectScreen);


            VoiceCommandRequest request = new VoiceCommandRequest();
            request.setTimeout(1000);
            // This request uses the fixed correlation id 1000 instead of the counter; onOnCommand
            // treats command id 1000 as a voice request to call students.
            request.setCorrelationId(1000);
            Prompt prompt = new Prompt();
            prompt.setText(getStringResource("Chamar_Filho"));
            request.setPrompt(prompt);
            Vector<String> vcmd = new Vector<String>();
            // Three phrases are registered, so any one of them starts the call.
            vcmd.add(getStringResource("Chamar_Filho"));
            vcmd.add(getStringResource("Chamar"));
            vcmd.add(getStringResource("filhos"));
            request.setVoiceCommands(vcmd);

            proxy.sendRpc(request);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads students' pics from local storage.
     */
    private void uploadStudentPhotos() {
        // Uploads the photo of each student in the active session from the local photo cache as a
        // persistent file, so that choice images can point at it later. The correlation ids are
        // not stored, so onPutFileResponse lets these replies pass. The first exception, for
        // example when there is no active session, ends the loop for the remaining students and is
        // only logged.
        try {
            for (StudentBeans item : SessionManager.getInstance()
                    .getActiveSession().getStudents()) {
                InputStream is = new PhotoCache().load(getApplicationContext(),
                        item.getPhotoFileName());
                // A photo is skipped when the cache returns no stream or the student has an empty
                // file name.
                if (is != null && !item.getPhotoFileName().equals("")) {
                    correlationCounter++;
                    uploadImageBytes(readAllBytes(is), item.getPhotoFileName(), correlationCounter,
                            true);
                }
            }
        } catch (Exception e) {
            Log.i("FSFAPPLink", "Carregando imagens dos Filhos Exception = " + e.toString());
        }
    }

    /**
     * Same request as uploadImage, but the bytes come from the caller; readAllBytes returns null
     * for an empty stream, and that null is passed on as the bulk data.
     */
    private void uploadImageBytes(byte[] imageData, String imageName, int correlationId,
                                  boolean persistent) {
        Log.i("FSFAPPLink", "Upload Image Inicio");

        PutFile putFile = new PutFile();
        putFile.setFileName(imageName);
        putFile.setFileType(FileType.GRAPHIC_PNG);
        putFile.setCorrelationId(correlationId);
        putFile.setPersistentFile(persistent);
        Log.i("FSFAPPLink", "Upload Set File System");
        putFile.setSystemFile(false);
        putFile.setBulkData(imageData);
        try {
            Log.i("FSFAPPLink", " Send Upload RPCRequest");
            proxy.sendRpc(putFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("FSFAPPLink", "Upload Image Fim");
    }

    /**
     * Shows a two-line alert with a tone for 5000 ms while the head unit speaks speakText; a send
     * failure is only printed.
     */
    private void showAlert(String speakText, String alertText1,
                           String alertText2) {
        // Temporary Vector to store the TTS chunk
        Vector<TtsChunk> ttsChunks = new Vector<TtsChunk>();
        // Creating new TTS chunk
        TtsChunk chunk = new TtsChunk();
        chunk.setText(speakText);
        chunk.setType(SpeechCapabilities.TEXT);
        ttsChunks.add(chunk);

        AlertMessage alert = new AlertMessage();
        alert.setTtsChunks(ttsChunks);
        alert.setAlertText1(alertText1);
        alert.setAlertText2(alertText2);
        alert.setPlayTone(true);
        alert.setCorrelationId(correlationCounter++);
        alert.setDuration(5000);

        try {
            proxy.sendRpc(alert);
        } catch (SyncException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a single text chunk to be spoken, using the next correlation id; failures are printed
     * and the phrase is lost.
     */
    private void speak(String phrase) {
        Vector<TtsChunk> ttsChunks = new Vector<TtsChunk>();
        TtsChunk chunk = new TtsChunk();
        chunk.setText(phrase);
        chunk.setType(SpeechCapabilities.TEXT);
        ttsChunks.add(chunk);
        Speak speak = new Speak();
        speak.setTtsChunks(ttsChunks);
        speak.setCorrelationId(correlationCounter++);
        try {
            proxy.sendRpc(speak);
        } catch (SyncException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return returns a byte-array with the contents of the raw resource, or null if it can't be read
     */
    private byte[] readRawResource(int resource_id) {
        InputStream iStream = null;
        try {
            iStream = getResources().openRawResource(resource_id);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(
                    iStream.available());
            byte[] buffer = new byte[4096];
            int count;

            while ((count = iStream.read(buffer)) >= 0) {
                byteBuffer.write(buffer, 0, count);
            }
            return byteBuffer.toByteArray();
        } catch (IOException e) {
            Log.v("FSFAPPLink", "Can't read file", e);
        } finally {
            if (iStream != null)
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * The field is set to null and the pool released even when dispose throws, so a later
     * startProxy builds a new proxy.
     */
    private void closeProxy() {
        if (proxy != null) {
            try {
                proxy.dispose();
            } catch (SyncException e) {
                e.printStackTrace();
            }
            proxy = null;
            PoolState.release();
        }
    }

    /**
     * While the user is choosing a school, the alert asks for the school code; otherwise it asks
     * for a login.
     */
    private void promptLogin() {
        if (AppLinkApplication.getInstance().isChoosingSchool())
            showAlert(getStringResource("Speak_Inserir_Codigo_Escola"),
                    getStringResource("Speak_Inserir_Codigo_Escola_Part1"),
                    getStringResource("Speak_Inserir_Codigo_Escola_Part2")
            );
        else
            showAlert(getStringResource("Speak_Realizar_Login"),
                    getStringResource("Speak_Realizar_Login_Part1"),
                    getStringResource("Speak_Realizar_Login_Part2")
            );
    }

    // Reads the whole stream through a large buffer; returns null when the stream is empty
    private byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // The buffer is 16777215 bytes, 16 MB minus one byte; reads go on until the stream
            // ends, as one read call may return fewer bytes than the stream holds.
            byte[] buffer = new byte[16777215];

            // The first read is checked on its own, so an empty stream gives null rather than an
            // empty array.
            int len = inputStream.read(buffer);
            if (len == -1) {
                return null;
            }
            do {
                outputStream.write(buffer, 0, len);
            } while ((len = inputStream.read(buffer)) != -1);

            outputStream.flush();
            return outputStream.toByteArray();
        } finally {
            // Only the output buffer is closed here; the input stream is left open for the caller.
            outputStream.close();
        }
    }

    // ProxyListener interface
    // /////////////////////////////////////////////////////
    @Override
    public void onProxyClosed(String info, Exception e,
                              ProxyCloseReason reason) {
        PoolState.release();
        hmiLevel = HmiLevel.HMI_NONE;
        Log.v("FSFAPPLink", "Proxy Closed");
        if (((SyncException) e).getSyncExceptionCause() != SyncExceptionCause.SYNC_PROXY_CYCLED &&
                ((SyncException) e).getSyncExceptionCause() != SyncExceptionCause.BLUETOOTH_DISABLED) {
            // reset connection
            Log.v("FSFAPPLink", "reset proxy in onproxy closed");
            resetProxy();
        }
    }

    /**
     * Asks only for GPS, not speed; the reply arrives in onGetVehicleDataResponse, which stores
     * the coordinates and builds any pending menu.
     */
    private void requestVehicleData() {
        GetVehicleData getVehicleData = new GetVehicleData();
        getVehicleData.setCorrelationId(correlationCounter++);
        getVehicleData.setSpeedRequested(false);
        getVehicleData.setGpsRequested(true);
        Log.v("FSFAPPLink", "INCIANDO BUSCA POSICAO ");
        try {
            proxy.sendRpc(getVehicleData);
        } catch (SyncException e) {
            Log.i("FSFAPPLink",
                    "sync exception" + e.getMessage() + e.getSyncExceptionCause());
            e.printStackTrace();
        }
    }

    @Override
    public void onOnHMIStatus(OnHMIStatus hmiStatus) {
        // Only the main, voice-session and menu contexts go on; any other context returns before
        // hmiLevel is updated.
        switch (hmiStatus.getSystemContext()) {
            case SYSCTXT_MAIN:
                Log.v("FSFAPPLink", "SYSCTXT_MAIN");
                break;
            case SYSCTXT_VRSESSION:
                Log.v("FSFAPPLink", "SYSCTXT_VRSESSION");
                break;
            case SYSCTXT_MENU:
                Log.v("FSFAPPLink", "SYSCTXT_MENU");
                break;
            default:
                return;
        }

        // Any audio state other than AUDIBLE or NOT_AUDIBLE also returns early and leaves hmiLevel
        // unchanged.
        switch (hmiStatus.getAudioStreamingState()) {
            case AUDIBLE:
            case NOT_AUDIBLE:
                break;
            default:
                return;
        }

        hmiLevel = hmiStatus.getHmiLevel();
        switch (hmiLevel) {
            case HMI_FULL:
                Log.i("FSFAPPLink", "HMI_FULL");
                Log.v("FSFAPPLink", "HMI_FULL");

                showWelcomeAndCommands();
                setHmiActive(1);

                hmiReady = true;
                // Checking isActive first keeps repeated HMI_FULL events from acquiring the pool
                // twice.
                if (!PoolState.isActive()) {
                    PoolState.acquire();
                }

                break;
            case HMI_LIMITED:
                Log.v("FSFAPPLink", "HMI_LIMITED");
                Log.i("FSFAPPLink", "HMI_LIMITED");
                break;
            case HMI_NONE:
                Log.v("FSFAPPLink", "HMI_NONE");
                Log.i("FSFAPPLink", "HMI_NONE");
                setHmiActive(0);
                hmiReady = false;

                // Releasing here pairs with the acquire done on HMI_FULL.
                PoolState.release();

                Log.i("FSFAPPLink", "HMI_NONE");
                // falls through to upload the images
            case HMI_BACKGROUND:
                try {
                    // appName is only set on this path, so an HMI_FULL that comes before any NONE
                    // or BACKGROUND shows the welcome with an empty title.
                    appName = getStringResource("Filho_Sem_Fila");

                    // Reset first so that a capability reply without the graphics flag leaves
                    // graphics off.
                    graphicsSupported = false;
                    Log.i("FSFAPPLink", "HMI_NONE Passo 1");
                    displayType = proxy.getSystemCapabilities().getDisplayType();

                    proxy.getSystemCapabilities().refreshCapabilities();
                    proxy.getSystemCapabilities().refreshLanguage();

                    Log.i("FSFAPPLink", "HMI_NONE Passo 2");

                    // The getter returns a boxed value that may be null; the check avoids unboxing
                    // null and keeps the false set above.
                    if (proxy.getSystemCapabilities().getGraphicsSupported() != null) {
						/* check if device is graphic supported */
                        graphicsSupported = proxy.getSystemCapabilities()
                                .getGraphicsSupported();
                        Log.i("FSFAPPLink",
                                "HMI_NONE Graphic Supported");
                    }

                    if (DisplayType.GEN3_8_INCH.equals(displayType)) {
                        Log.i("FSFAPPLink", "HMI_NONE isGen3");

                    } else {
                        Log.v("FSFAPPLink", "HMI_NONE Sem Gen3 Carregado");
                    }

                    Log.i("FSFAPPLink", "HMI_NONE Uploading Image");
                    // Upload order and ids, for example with the counter at 10: app icon 10,
                    // graphic 11, call icon 12; the counter is now 13, so the pre-increments give
                    // foto.png 14 and the all-students icon 15, and 13 is never used.
                    if (graphicsSupported) {
                        appIconFileId = correlationCounter++;
                        uploadImage(R.drawable.ford_appicon,
                                "ford_appicon.png",
                                appIconFileId, true);
                        graphicFileId = correlationCounter++;
                        uploadImage(R.drawable.ford_graphic185,
                                "ford_graphic185.png", graphicFileId,
                                true);
                        chamaIconFileId = correlationCounter++;
                        uploadImage(R.drawable.ford_chamafilho_icon,
                                "ford_chamafilho_icon.png", chamaIconFileId,
                                true);
                        uploadImage(R.drawable.foto,
                                "foto.png", ++correlationCounter,
                                true);
                        uploadImage(R.drawable.ford_todosfilhos_icon,
                                "ford_todosfilhos_icon.png", ++correlationCounter,
                                true);
                        // Upload photos for students here so we already have them uploaded when needed
                        uploadStudentPhotos();
                    }
                    Log.i("FSFAPPLink", "HMI_NONE Fim");
                } catch (Exception e) {
                    Log.i("FSFAPPLink",
                            "HMI_NONE Exception = " + e.toString());
                }
                break;
        }
    }

    @Override
    public void onOnCommand(OnCommand command) {
        // Only command 1000, the call-students voice command added in showWelcomeAndCommands, is
        // handled; other ids are only logged.
        int id = command.getCommandId();
        Log.d("FSFAPPLink", "S onOnCommand: " + id);
        if (id == 1000) {
            // pendingCall is set before the login check, so it stays true when the user is not
            // logged in, and a later vehicle-data reply would then build a menu.
            pendingCall = true;
            // Marks the request as spoken, so the menu accepts voice as well as touch and a failed
            // choice is answered with speech.
            manualOnly = false;

            if (studentRepository == null) {
                promptLogin();
                return;
            }
            // Photos are sent again before each call so that students added since the last HMI
            // event have their images.
            if (graphicsSupported) uploadStudentPhotos();
            requestGpsLocation();
        }
    }

    @Override
    public void onPutFileResponse(PutFileResponse response) {
        // Only a successful reply to the app icon upload triggers more work: it sets that file as
        // the app icon. A reply for the call icon is only logged, and every other reply, including
        // student photos, is ignored. Both checks need graphicsSupported to still be true when the
        // reply comes.
        Log.i("FSFAPPLink", "Put File Response Ini = "
                + response.getCorrelationId());

        if (graphicsSupported
                && response.getCorrelationId() == appIconFileId
                && response.getSuccess()) {
            Log.i("FSFAPPLink", "Put File Is App Icon");

            SetAppIcon setAppIconRpc = new SetAppIcon();
            Log.i("FSFAPPLink", "Put File Set  App Icon");
            setAppIconRpc.setFileName("ford_appicon.png");
            // Assign a new request ID for this corresponding RPCRequest
            setAppIconRpc.setCorrelationId(correlationCounter++);
            Log.i("FSFAPPLink", "Put File Is App Icon2");
            try {
                Log.i("FSFAPPLink", "Put File sendRPCRequest");
                proxy.sendRpc(setAppIconRpc);
            } catch (SyncException e) {
                e.printStackTrace();
                Log.e("FSFAPPLink",
                        "Exception RPC request to SYNC: " + e.toString());
            }

        } else if (graphicsSupported && response.getSuccess()
                && chamaIconFileId == response.getCorrelationId()) {
            Log.i("FSFAPPLink", "Image Soft Button Sucess");
        }
        Log.i("FSFAPPLink", "Put File Response Fim");
    }

    /*
     * Choices -> This listener wait for onChoiceResponse event in order to check
     * which was the choice selected. Adds manual (screen) interface support.
     */
    @Override
    public void onChoiceResponse(ChoiceResponse choiceResponse) {
        Log.v("FSFAPPLink", "Pegando Reposta ALUNO " + choiceResponse);
        if (choiceResponse.getSuccess()) {
            Log.v("FSFAPPLink", "Verificando = "
                    + choiceResponse.getChoiceID());
            // Example: choice 2001 gives index 1, the second student in the list the menu was
            // built from.
            calledStudentIndex = choiceResponse.getChoiceID() - 2000;
            Log.v("FSFAPPLink", "idAlunoChamado = " + calledStudentIndex);

			/* prompt about working on it */
            showAlert(getStringResource("Speak_Enviando_Informacoes_Escola"),
                    getStringResource("Aguarde"), getStringResource("Enviando_info")
            );

            // The index equal to the list size is the all-students choice, so the whole list is
            // passed; any other index passes a one-element list.
            if (calledStudentIndex == students.size()) {
                studentRepository.onStudentsSelected(students);
            } else {
                // This local list hides the field, so the student is read through this.students.
                ArrayList<StudentBeans> students = new ArrayList<StudentBeans>();
                students.add(this.students.get(calledStudentIndex));
                studentRepository.onStudentsSelected(students);
            }
        } else {

            // After a voice request a failed or timed-out choice is answered with speech; after a
            // touch request it is silent.
            if (!manualOnly
                    )
                speak(getStringResource("Speak_Erro_Escolha_Filho"));
        }

    }

    // Context hmiLevel Interface
    // ////////////////////////////////////////////////////////
    private void setHmiActive(int state) {
    }

    /**
     * Acquires the pool again only when the HMI has reached FULL, is not NONE now, and the pool is
     * not already active.
     */
    public void resumeAudioStream() {
        if (hmiLevel != HmiLevel.HMI_NONE && hmiReady && !PoolState.isActive()) {
            PoolState.acquire();
        }

    }

    /**
     * Tells the driver the outcome of a student call request.
     *
     * @param retorno result code of the call request, as the call screen reports it: 0 called, -4 already
     *                being called, -3 session expired, -5 outside the call hours, -99 any other failure
     */
    public void handleCallResult(int retorno) {
        // The outcome is matched against calledStudentIndex from the last choice, so 0 after the
        // all-students choice announces that all students were called, and otherwise names the one
        // student.
        Log.v("FSFAPPLink", "Pegando IdRetorno " + retorno);

        if (retorno == 0) {
            if (calledStudentIndex == students.size()) {
                showAlert(getStringResource("Speak_Todos_Filhos_Chamados"),
                        getStringResource("Speak_Todos_Filhos_Chamados_Part1"),
                        getStringResource("Speak_Todos_Filhos_Chamados_Part2")
                );
            } else {
                StudentBeans student = students
                        .get(calledStudentIndex);
                showAlert(student.getName()
                                + " " + getStringResource("Speak_Filho_Chamado_Sucesso"),
                        student.getName(),
                        getStringResource("Speak_Filho_Chamado_Sucesso_Part1")
                );
            }
        } else if(retorno == -2 || retorno == 1 || retorno == -4){
            showAlert(getStringResource("Speak_Todos_Filhos_Na_Fila"),
                    getStringResource("Speak_Todos_Filhos_Na_Fila_Part1"),
                    getStringResource("Speak_Todos_Filhos_Na_Fila_Part2")
            );
        } else if (retorno == 4) {
            // Replaces every literal %s in the text with the student name kept by the session
            // manager.
            String message = getString(R.string.tv_call_student_out_of_time)
                    .replace("%s", SessionManager.getInstance().getStudentName());
            showAlert(message, message, "");
        } else if (retorno == -3) {
            // -3 means the login expired, so the user is asked to log in again.
            promptLogin();
        } else if (retorno == -5) {
            // -5 speaks and shows the call-hours limit text from the active session.
            showAlert(SessionManager.getInstance().getActiveSession().getTexts().getLimitTimeCallText(),
                    SessionManager.getInstance().getActiveSession().getTexts().getLimitTimeCallText(),
                    "");
        } else
            showAlert(getStringResource("ErroConexao"),
                    getStringResource("ErroConexao"),
                    ""
            );

    }

    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification) {
        // Only logs the distraction state together with the HMI level and pool state; nothing else
        // changes.
        Log.v("FSFAPPLink", "Driver Distraction");
        if (notification.getState() == DriverDistractionState.DD_OFF) {
            Log.v("FSFAPPLink", "DD_OFF");
        } else {
            Log.v("FSFAPPLink", "DD_ON = " + hmiLevel + " | "
                    + PoolState.isActive());
        }
    }


    @Override
    public void onButtonEvent(ButtonEvent event) {
        // Only custom buttons are handled; ids below 1000 and any offset other than 0 are ignored.
        switch (event.getButtonName()) {
            case CUSTOM_BUTTON:
                Integer customButtonId = event.getCustomButtonId();


                if (customButtonId >= 1000) {
                    // Example: soft button 1000 becomes 0, the call button added in
                    // showWelcomeAndCommands.
                    int soft_button = customButtonId - 1000;
                    switch (soft_button) {
                        case 0:
                            pendingCall = true;
                            // Touch-started call: the menu accepts touch only and a failed choice
                            // stays silent.
                            manualOnly = true;
                            if (studentRepository == null) {
                                promptLogin();
                                return;
                            }
                            if (graphicsSupported) uploadStudentPhotos();
                            requestGpsLocation();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * @param response GetVehicleData Response from SYNC.
     *                 <p/>
     *                 Parse GetVehicleData response and store geo position
     *                 coordenades.
     */
    @Override
    public void onGetVehicleDataResponse(VehicleDataResponse response) {
        Log.d("FSFAPPLink", "S onGetVehicleDataResponse: "
                + response.getResultCode() + response.getSuccess());
        // The time is stored even on failure, so a failed reply counts as a fresh fix for 60
        // seconds and the menu then uses coordinates 0, 0.
        lastLocationTime = new Date();

        if (response.getSuccess()) {
            GpsData gpsData = response.getGps();
            if (gpsData != null) {
                latitude = gpsData.getLatitude();
                longitude = gpsData.getLongitude();
            } else {
                latitude = 0;
                longitude = 0;
            }
        } else {
            latitude = 0;
            longitude = 0;
        }
        Log.v("FSFAPPLink", "PEGOU POSICAO Lat: " + latitude + " | Long: " + longitude);
        Log.v("FSFAPPLink", "Lat: " + latitude + " Long: " + longitude);


        // Builds the menu only when a call is waiting, and clears the flag so a second reply does
        // not repeat it.
        if (pendingCall) {
            addChildrenChoices();
            pendingCall = false;
        }
    }



    /**
     * Each of onAlert1Extra through onAlert16 only logs what it receives and changes no state.
     */
    @Override
    public void onAlert1Extra(Alert1ExtraInfo response) {
        Log.v("FSFAPPLink", "Alert 1 " + response);
    }

    @Override
    public void onAlert1(Alert1Info response) {
        Log.v("FSFAPPLink", "Alert 1 " + response);
    }

    @Override
    public void onAlert2(Alert2Info response) {
        Log.v("FSFAPPLink", "Alert 2 " + response);
    }

    @Override
    public void onAlert3(Alert3Info response) {
        Log.v("FSFAPPLink", "Alert 3 " + response);
    }

    @Override
    public void onAlert4(Alert4Info response) {
        Log.v("FSFAPPLink", "Alert 4 " + response);
    }

    @Override
    public void onAlert5(Alert5Info response) {
        Log.v("FSFAPPLink", "Alert 5 " + response);
    }

    @Override
    public void onAlert6(Alert6Info response) {
        Log.v("FSFAPPLink", "Alert 6 " + response);
    }

    @Override
    public void onAlert7(Alert7Info response) {
        Log.v("FSFAPPLink", "Alert 7 " + response);
    }

    @Override
    public void onAlert8(Alert8Info response) {
        Log.v("FSFAPPLink", "Alert 8 " + response);
    }

    @Override
    public void onAlert9(Alert9Info response) {
        Log.v("FSFAPPLink", "Alert 9 " + response);
    }

    @Override
    public void onAlert10(Alert10Info response) {
        Log.v("FSFAPPLink", "Alert 10 " + response);
    }

    @Override
    public void onAlert11(Alert11Info response) {
        Log.v("FSFAPPLink", "Alert 11 " + response);
    }

    @Override
    public void onAlert12(String info, Exception e) {
        Log.v("FSFAPPLink", "Alert 12 " + info);
    }

    @Override
    public void onAlert13(Alert13Info response) {
        Log.v("FSFAPPLink", "Alert 13 " + response);
    }

    @Override
    public void onAlert14() {
        Log.v("FSFAPPLink", "Alert 14 ");
    }

    @Override
    public void onAlert15(Alert15Info response) {
        Log.v("FSFAPPLink", "Alert 15 " + response);
    }

    @Override
    public void onAlert16(Alert16Info response) {
        Log.v("FSFAPPLink", "Alert 16 " + response);
    }

    // App Context ////////////////////////////////////////////////////////
    // Service and onTap Service
    // ///////////////////////////////////////////////////
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("FSFAPPLink", "Creating Service");
        // The repository is taken when the service is created; it is null when no user has logged
        // in, and can be replaced through setStudentRepository.
        studentRepository = AppLinkApplication.getInstance().getStudentList();
        instance = this;
    }

    @Override
    public void onDestroy() {
        Log.v("FSFAPPLink", "Destroy Service");
        // closeProxy runs on its own thread, so onDestroy returns without waiting for dispose.
        new Thread(new Runnable() {

            @Override
            public void run() {
                closeProxy();
            }
        }).start();
        // The pool is released here at once, and closeProxy releases it again when the proxy was
        // still set.
        PoolState.release();

        hmiLevel = HmiLevel.HMI_NONE;
        instance = null;

        // delayed reconnect
        AppLinkApplication.getInstance().scheduleProxyRetry(2000);
    }

    /**
     * Start service by instantiating Proxy
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart cancels a pending five-second stop, so the service keeps running.
        stopHandler.removeCallbacks(delayedStopTask);

        Log.v("FSFAPPLink", "Starting Service and Proxy");
        // START_STICKY makes Android restart a killed service with a null intent; that case only
        // ends the proxy through the application and leaves the rest to it.
        if (intent != null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The proxy is only started when the device has a Bluetooth adapter and it is on;
            // otherwise only the idle stop is scheduled.
            if (bluetoothAdapter != null
                    && bluetoothAdapter.isEnabled()) {
                Log.v("FSFAPPLink", "Starting Proxy");
                startProxy();
            }


            // Stop service if no proxy connected after one minute
            stopHandler.removeCallbacks(idleStopTask);
            // Stops the service after 60000 ms if no proxy reports active by then; a new start
            // removes and posts the task again.
            stopHandler.postDelayed(idleStopTask, 60000);

        } else {
            Log.v("FSFAPPLink", "Force Restart Proxy");
            AppLinkApplication.getInstance().endProxy();
        }
        return START_STICKY;
    }

    /**
     * Does nothing when a proxy already exists. Test mode connects over TCP with fixed parameters;
     * otherwise the proxy uses its default transport with Brazilian Portuguese for speech and
     * display. ProxyContract is initialized only after a successful creation, and a failed
     * creation stops the service.
     */
    public void startProxy() {
        Log.v("FSFAPPLink", "Inside Service 4.7");
        if (proxy == null) {

            try {
                String name = getStringResource("Filho_Sem_Fila");
                if (testMode) {
                    TcpParams params = new TcpParams(12345,
                            "192.168.15.52", false);
                    proxy = new SyncProxy(this, name, true, "YOUR_APP_ID", params);
                } else {
                    proxy = new SyncProxy(this, name, false,
                            Language.PT_BR, Language.PT_BR, "YOUR_APP_ID", true, true);
                    Log.v("FSFAPPLink", "Proxy Connection Confirmed");
                }
                ProxyContract.initialize();

            } catch (SyncException e1) {
                e1.printStackTrace();
                // error creating proxy, returned proxy = null
                Log.v("FSFAPPLink", "Stopping Service");
                if (proxy == null) {
                    //Proxy is Null after application Creation Need To Shutdown Service
                    stopSelf();
                }
            }
        }

    }

    /**
     * Asks an existing proxy to reconnect, or creates one when there is none; a failed reconnect
     * stops the service only if the proxy has become null.
     */
    public void resetProxy() {
        if (proxy != null) {
            try {
                proxy.reconnect();
            } catch (SyncException e) {
                e.printStackTrace();
                Log.v("FSFAPPLink", "Reseting Service");
                if (proxy == null) {
                    //Proxy is Null after application Creation Need To Shutdown Service
                    stopSelf();
                }
            }
        } else {
            startProxy();
        }
    }

    /**
     * The remaining listener callbacks, onRpcC through onRpcLowerZ, have empty bodies, so those
     * replies cause no action.
     */
    @Override
    public void onRpcC(RpcC response) {

    }

    @Override
    public void onRpcD(RpcD response) {

    }

    @Override
    public void onRpcE(RpcE response) {

    }

    @Override
    public void onRpcJ(RpcJ response) {

    }

    @Override
    public void onRpcM(RpcM response) {

    }

    @Override
    public void onRpcN(RpcN response) {

    }

    @Override
    public void onRpcO(RpcO response) {

    }

    @Override
    public void onRpcQ(RpcQ response) {

    }

    @Override
    public void onRpcR(RpcR response) {

    }

    @Override
    public void onRpcS(RpcS response) {

    }

    @Override
    public void onRpcT(RpcT response) {

    }

    @Override
    public void onRpcV(RpcV response) {

    }

    @Override
    public void onRpcW(RpcW response) {

    }

    @Override
    public void onRpcX(RpcX response) {

    }

    @Override
    public void onRpcLowerA(RpcLowerA response) {

    }

    @Override
    public void onRpcLowerA0(RpcLowerA0 response) {

    }

    @Override
    public void onRpcLowerC(RpcLowerC response) {

    }

    @Override
    public void onRpcLowerD(RpcLowerD response) {

    }

    @Override
    public void onRpcLowerG(RpcLowerG response) {

    }

    @Override
    public void onRpcLowerI(RpcLowerI response) {

    }

    @Override
    public void onRpcLowerJ(RpcLowerJ response) {

    }

    @Override
    public void onRpcLowerM(RpcLowerM response) {

    }

    @Override
    public void onRpcLowerN(RpcLowerN response) {

    }

    @Override
    public void onRpcLowerO(RpcLowerO response) {

    }

    @Override
    public void onRpcLowerQ(RpcLowerQ response) {

    }

    @Override
    public void onRpcLowerS(RpcLowerS response) {

    }

    @Override
    public void onRpcLowerT(RpcLowerT response) {

    }

    @Override
    public void onRpcLowerV(RpcLowerV response) {

    }

    @Override
    public void onRpcLowerZ(RpcLowerZ response) {

    }

    /**
     * Returns null when no proxy is running.
     */
    public SyncProxy getProxy() {
        return proxy;
    }

    public void setStudentRepository(StudentListCallback studentCallback) {
        this.studentRepository = studentCallback;
    }

    /**
     * Resumes the idle timer for the nonActive stopping, this timer must be reset whenever
     * the proxy has been active.
     */
    public void resetIdleTimer() {
        // Each call moves the stop five seconds further out; the task stops the service only if
        // the proxy is inactive when it runs.
        stopHandler.removeCallbacks(delayedStopTask);
        stopHandler.postDelayed(delayedStopTask, 5000);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * service, so tasks posted to it run on that thread.
     */
    private final Handler stopHandler = new Handler();
    private final Handler gpsHandler = new Handler();


    /**
     * Looks up a string by its resource name at runtime; an unknown name gives id 0, and getString
     * then throws Resources.NotFoundException.
     */
    private String getStringResource(String resourceName){

        String packageName = getPackageName();

        int resId = getResources().getIdentifier(resourceName, "string", packageName);

        return getString(resId);
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Lets other components reach the running service; null before onCreate and after onDestroy.
     */
    public static AppLinkService getInstance() {
        return instance;
    }




}
