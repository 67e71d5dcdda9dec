import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs one program of Execute Text in its working directory. Its output and errors go to the
 * editor's console; when it ends, the status line shows the program and its exit code.
 */
public class ProcessRunner extends Thread {
	//true: runs in the calling thread (the event thread) via startAfter
	private boolean noThread;
	private MainWindow mainWindow;
	private String[] args;
	private String[] envp;
	private File dir;

	public ProcessRunner(boolean noThread,MainWindow mainWindow,String[] args,String[] envp,File dir) {
		this.noThread=noThread;
		this.mainWindow=mainWindow;
		this.args=args;
		this.envp=envp;
		this.dir=dir;
	}

	//waits ms milliseconds, then runs the program in the calling thread
	public void startAfter(long ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException ex) {
			mainWindow.logError(ex);
		}
		run();
	}

	public void run() {
		final String commandLine=String.join(" ",args);
		try {
			Process process=Runtime.getRuntime().exec(args,envp,dir);
			// Errors are copied in a thread of their own, so neither pipe fills up and blocks
			// the program.
			Thread errors=copy(process.getErrorStream(),System.err);
			process.getInputStream().transferTo(System.out);
			final int exitCode=process.waitFor();
			errors.join();
			onEventThread(new Runnable() {
				public void run() {
					mainWindow.setStatus(args[0]+" [exit code: "+exitCode+"]");
				}
			});
		} catch(final Exception ex) {
			mainWindow.logError(ex);
			onEventThread(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(mainWindow.window,
						"Cant run programm:\n"+commandLine+"\n\nin: "+dir+"\n\n"+ex.getMessage());
				}
			});
		}
	}

	//copies in to out in a new thread until the program closes in
	private Thread copy(final InputStream in,final OutputStream out) {
		Thread thread=new Thread() {
			public void run() {
				try {
					in.transferTo(out);
				} catch(Exception ex) {
					mainWindow.logError(ex);
				}
			}
		};
		thread.start();
		return thread;
	}

	//NOTHREAD runs on the event thread already; a thread of its own passes r to it
	private void onEventThread(Runnable r) {
		if(noThread) r.run();
		else SwingUtilities.invokeLater(r);
	}
}
