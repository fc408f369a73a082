/*
 * Custom installer action that checks whether a named process is running and, if it is, optionally
 * asks the user, then runs a bundled pv.exe with the configured options to end it. At install it
 * reads the $EP_...$ variables and either acts at once or writes the settings to the uninstall
 * log. At uninstall it reads those settings back and does the same work. processCommand holds the
 * shared logic: it extracts pv.exe to the temp directory, runs it once to list processes, counts
 * matching lines, shows the dialog, and runs the end command.
 */
package com.zerog.ia.customcode.actions;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.customcode.utils.OtherUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class EndProcess extends CustomCodeAction {

    /**
     * Dialog title, header text and button labels; the two button labels are also printed to
     * stderr when pressed.
     */
    private static String dialogTitle = "Warning";
    private static String dialogText = "Warning";
    private static String dialogButton1 = "Next";
    private static String dialogButton2 = "Cancel";

    public EndProcess(){

    }

    /**
     * EP_EXECUTE_TIME decides whether the process is ended now ("install", any case) or the
     * settings are saved for the uninstaller ("uninstall").
     */
    public void install(final InstallerProxy ip)
            throws InstallException {
        final String executetime = ip.substitute("$EP_EXECUTE_TIME$"); //INSTALL or UNINSTALL
        final String command = ip.substitute("$EP_COMMAND$"); //command with options
        String displayDialog = ip.substitute("$EP_DISPLAY_DIALOG$"); //true or false
        String dialogNarrativeText = ip.substitute("$EP_DIALOG_TEXT$");


        // "notset" is a marker that processCommand checks to build its default dialog narrative.
        if(dialogNarrativeText.equals("")){
            dialogNarrativeText = "notset";
        }


        // An empty value shows the dialog by default.
        if(displayDialog.equals("")){
            displayDialog = "true";
        }

        // Only logged; execution continues.
        if(command.equals("")){
            System.err.println("\nEndProcess: $EP_COMMAND$ not set.\n");
        }


        if(executetime.equalsIgnoreCase("install")){

            try{

                final URL sourceURL = ip.getResource("/resources/pv.exe");

                final File tempdir = ip.getTempDirectory();
                final String tempString = tempdir.getAbsolutePath();

                //process command and return string value for EP_OUTPUT
                final String EP_ExitCode = processCommand(sourceURL, tempString, executetime, command, displayDialog, dialogNarrativeText);


                //if the user clicks "Cancel" on the Dialog then the InstallWizard will exit.
                if(EP_ExitCode.equals("exit")){
                    // processCommand returns "exit" only when the user pressed Cancel during
                    // install.
                    ip.abortInstallation(0);
                }else{
                    ip.setVariable("EP_OUTPUT",EP_ExitCode);
                }

            }catch(IOException ioe){
                System.err.println("End Process: ");
                ioe.printStackTrace();
            }
        }else if(executetime.equalsIgnoreCase("uninstall")){
            try{

                // The four strings are written in the same order that uninstall reads them back
                // with readUTF, so the two orders must stay matched.
                final DataOutput myDataOutput = ip.getLogOutput();
                myDataOutput.writeUTF(executetime);
                myDataOutput.writeUTF(command);
                myDataOutput.writeUTF(displayDialog);
                myDataOutput.writeUTF(dialogNarrativeText);



            }catch(Exception e){
                System.err.println("End Process: ");
                e.printStackTrace();
            }
        }else{
            System.err.println("\nEndProcess: $EP_EXECUTE_TIME$ is not set correctly.");
            System.err.println("$EP_EXECUTE_TIME$: " + executetime + "\n");
        }
    }


    /**
     * Reads back the settings saved at install and ends the process with the uninstaller's copy of
     * pv.exe.
     */
    public void uninstall(final UninstallerProxy up){


        final DataInput din = up.getLogInput();
        String executetime = null;
        String proccmd = null;
        String displayD = null;
        String dialognar = null;

        try{
            executetime = din.readUTF();
            proccmd = din.readUTF();
            displayD = din.readUTF();
            dialognar = din.readUTF();

            proccmd.trim();
            // Lowercased so that processCommand's exact comparisons with "install"/"uninstall" and
            // "true"/"false" match.
            executetime = executetime.toLowerCase();
            displayD = displayD.toLowerCase();

            final URL sourceURL = up.getResource("/resources/pv.exe");
            final File tempdir = up.getTempDirectory();
            final String tempString = tempdir.getAbsolutePath();


            processCommand(sourceURL, tempString, executetime, proccmd, displayD, dialognar);

        }catch(Exception e){
            System.err.println("\nEnd Process: ");
            e.printStackTrace();
        }
    }



    /**
     * Returns "1" if no instance is running, the end command's exit code after it runs, "exit" on
     * Cancel during install, the listing run's exit code if no known button was pressed, or null
     * if an exception was caught.
     */
    public String processCommand(final URL sourceURL,
                                 final String tempdir,
                                 final String executetime,
                                 final String proccmd,
                                 final String displayD,
                                 final String dialognar){


        String exitCode = null;


        try {

                //parse the proccmd to get the process name and the options seperately.
                final StringTokenizer stp = new StringTokenizer(proccmd);
                stp.countTokens();
                String proc = "";
                final Vector v = new Vector();


                // The last whitespace-separated token is taken as the process name, and everything
                // before it as the options.
                while(stp.hasMoreTokens()){
                    v.add(stp.nextToken());
                }

                // An empty command leaves the vector empty, so lastElement throws; the catch below
                // then leaves exitCode null.
                proc = (String)v.lastElement();
                // For "-k notepad.exe", proc is "notepad.exe" and options is "-k ", including the
                // trailing space.
                String options = proccmd.substring(0,proccmd.indexOf(proc));


                //create the command that ends the process
                final File newProcessCmd = new File(tempdir + "\\pv.exe");
                OtherUtils.extractResource(sourceURL, newProcessCmd.getAbsolutePath());

                // The pv.exe path is wrapped in quotes, then followed by the options and the
                // process name, for example "\"...\\pv.exe\" -k notepad.exe".
                final String executeString = "\"" + newProcessCmd + "\" " + options + proc;


                // run pv.exe without options; its output lists the running processes.

                final Process p = Runtime.getRuntime().exec(newProcessCmd.getAbsolutePath());

                //set up the streams to read from the output and error streams
                final StringWriter errWriter = new StringWriter();
                final StringWriter outWriter = new StringWriter();

                // Copies the error stream character by character into errWriter.
                Thread errReader = new Thread(){
                    public void run(){
                        InputStream err = p.getErrorStream();
                        int c;
                        try{
                            while((c = err.read()) >= 0) {
                                errWriter.write(c);
                                System.err.println(errWriter.toString());
                            }
                        }catch(IOException ioe){
                            System.err.println("End Process: ");
                            ioe.printStackTrace();
                        }
                    }
                };

                // Collects standard output, which is the process listing parsed below.
                Thread outReader = new Thread(){
                    public void run(){
                        InputStream out = p.getInputStream();
                        int c;
                        try{
                            while((c = out.read()) >= 0) {
                                outWriter.write(c);
                            }
                        }catch(IOException ioe){
                            System.err.println("End Process: ");
                            ioe.printStackTrace();
                        }
                    }
                };

                // read both streams while the process runs so it cannot block on full buffers
                errReader.start();
                outReader.start();

                // Waiting for the process and joining both readers makes sure all output is in
                // outWriter before it is parsed.
                p.waitFor();
                errReader.join();
                outReader.join();

                errWriter.toString();

                String stdOut = outWriter.toString();
                // Provisional result; it is replaced in every branch except the ERROR one.
                exitCode = new Integer(p.exitValue()).toString();

                // Each output line counts as one instance when its first whitespace-separated
                // token equals proc exactly, including case.
                StringTokenizer st = new StringTokenizer(stdOut,"\n");

                int pcounter=0;

                while(st.hasMoreTokens()){
                    final StringTokenizer st1 = new StringTokenizer(st.nextToken());
                    if (st1.hasMoreTokens()) {
                        final String currentProcess = st1.nextToken();
                        if(currentProcess.equals(proc)){
                            pcounter++;
                        }
                    }
                }
                if(pcounter > 0){

                    System.err.println("There are " + pcounter + " instances of " + proc + " currently running.");

                    String narrative = "";
                    int buttonpressed = 0;


                    // When displayD is neither "true" nor "false", no dialog is shown,
                    // buttonpressed stays 0, and the ERROR branch is taken.
                    if(displayD.equals("true")){

                        if(dialognar.equals("notset")){
                            narrative =  "The following process is currently running.\n\n" + proc + "\n\n" + "Select \"Next\" to shutdown this process and continue or select \"Cancel\" to exit the " + executetime + ".";
                        }else{
                            narrative = dialognar;
                        }


                        final ZGStandardDialog zgd = new ZGStandardDialog(dialogTitle, dialogText, narrative);

                        zgd.setDefaultButtonLabel(dialogButton1);
                        zgd.setCancelButtonLabel(dialogButton2);
                        zgd.setCancelButtonVisible(true);

                        zgd.setAlertLevel(0);
                        // Modal, so show() blocks until a button is pressed; the following
                        // getLastButtonPressed reads that choice.
                        zgd.setModal(true);
                        zgd.show();

                        buttonpressed = zgd.getLastButtonPressed();

                    }


                    // 1 is the default ("Next") button, 2 the cancel button
                    if(buttonpressed == 1 || displayD.equals("false")){
                        System.err.println(dialogButton1);


                        System.err.println("EndProcess Command: " + executeString);

                        // Runs the end command built above and waits for it, so its exit code
                        // becomes the result.
                        final Process p1 = Runtime.getRuntime().exec(executeString);

                        p1.waitFor();
                        System.err.println("EndProcess exit code: " + p1.exitValue());
                        exitCode = Integer.toString(p1.exitValue());
                    }else if(buttonpressed == 2){
                        System.err.println(dialogButton2);
                        // During install, "exit" makes install() abort the installation.
                        if(executetime.equals("install")) {
                            exitCode = "exit";
                        }
                         if(executetime.equals("uninstall")) {
                            // During uninstall, Cancel ends the JVM at once with status 0.
                            System.exit(0);
                        }
                    }else{
                        System.err.println("End Process: ERROR");
                    }
                }else{
                    // No matching process was listed, so nothing is ended and "1" is returned.
                    exitCode = Integer.toString(1);
                }
        } catch(Exception e) {
                System.err.println("End Process: ");
                e.printStackTrace();
        }


       return exitCode;
    }


    public String getInstallStatusMessage(){
        return "End Process Action";
    }

    public String getUninstallStatusMessage(){
        return "End Process Action";
    }


}
