package com.aldalor.apps.zoom.server.LpServer;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Entry point: applies config defaults, optionally starts memory monitoring, brings up the server,
 * then shows a window whose only job is to stop the process.
 */
public class Main {
    public static void main(String[] args) {
        ServerConfigKeys.applyDefaults();
        // at certain amound of used mem, garbage is collected
        int gcPercentage = 100;
        // check memory at regular intervals
        int gcCheckIntervalMs = 100;
        // how often (in ms) a message is written about current memory status
        int logMemoryStatusIntervalMs = 0;
        String rootDir = null;
        // process arguments
        for (int arg = 0; arg < args.length; arg++) {
            // Each flag takes the next argument as an int, so a flag given last or with a
            // non-numeric value ends startup with an exception.
            if (args[arg].equals("-g"))
                // when in emergency, collect garbage at this percentage of mem
                gcPercentage = Integer.parseInt(args[++arg]);
            else if (args[arg].equals("-t"))
                // how often to check mem during normal operations (in ms)
                gcCheckIntervalMs = Integer.parseInt(args[++arg]);
            else if (args[arg].equals("-m"))
                // print Message about current memory status at this interval (in ms)
                logMemoryStatusIntervalMs = Integer.parseInt(args[++arg]);
            else if (args[arg].startsWith("-") || rootDir != null) {
                // An unknown flag or a second directory argument prints usage and exits with
                // status 1.
                System.out.println("Usage: java -jar ZoomServer.jar [-g percent [-t time] [-m monitorTime]] [runtimeDir]");
                System.out.println("At [percent] memory usage time, garbage is collected (default disabled)");
                System.out.println("[time] is the time in ms between memory checks (default: 100)");
                System.out.println("[monitorTime] is the time in ms between memory diagnostic dumps (default disabled)");
                System.out.println("[runtimeDir] is the directory from where the app is started");
                System.exit(1);
            } else
                rootDir = args[arg];
        }
        // The monitor starts only for -g or -m, so -t alone has no effect. A percentage of 100
        // never triggers collection, because usage can't exceed 100 percent.
        if (gcPercentage != 100 || logMemoryStatusIntervalMs != 0)
            new MemoryMonitor(gcPercentage, gcCheckIntervalMs, logMemoryStatusIntervalMs);

        if (rootDir == null) rootDir = System.getProperty("user.dir");
        // Ensure a trailing separator so later code can append file names directly, e.g.
        // "/srv/zoom" becomes "/srv/zoom/" on a Unix-like system.
        char lastChar = rootDir.charAt(rootDir.length() - 1);
        if (lastChar != '/' && lastChar != '\\')
            rootDir += File.separatorChar;
        new ServerGateway(rootDir);
        // Exit with -1 when the gateway did not reach the initialized state.
        if (!ServerGateway.getStateController().start()) {
            System.exit(-1);
        }

        SysLog.WriteSystemLog("Critical errors logged: " + SysLog.NumberCriticalErrorsLogged(), 1015);

        SysLog.WriteSystemLog("MGI ZOOM Server initialized", 1001);  
    
    	// Construct a panel to show our message, and set the main window text
    	JPanel  panel = new JPanel();
    	JLabel  label = new JLabel("Virtual Tour Maker Zoom Server is RUNNING..");
    	JPanel  buttons = new JPanel();
    	JPanel  textPanel = new JPanel();
	
    	textPanel.setLayout( new BorderLayout() );
    	textPanel.add( label, "Center" );
	
    	// Define the buttons for the stop running window
    	JButton stopButton = new JButton("Stop Server");
    	buttons.add(stopButton);
	
    	panel.setLayout( new BorderLayout() );
	
    	// The button and closing the window both end the whole JVM with status 0; nothing else
    	// here stops the server.
    	stopButton.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        	    System.exit(0);
    		}
	    }
    	);
	
    	panel.add(buttons,"Center");
    	panel.add(textPanel,"North");
	
    	// Build the stop running window
    	JFrame f = new JFrame("StopServer");
    	f.addWindowListener( new WindowAdapter() {
        	public void windowClosing(WindowEvent e) {System.exit(0);}
    	});
	
    	f.getContentPane().add("Center",panel);
    	f.pack();
    	// main returns after this, and the Swing event thread keeps the process alive.
    	f.setVisible(true);


    }

}
