/*
 * Command-line front end that parses options and a command, then either prints listings built from
 * local files and the repository folder, or runs one remote operation against each device in
 * parallel. The constructor calls processOptions, resolves the command name through Command, and
 * hands off to executeCommand. For remote commands, initParams validates the arguments and stores
 * them in instance fields, and createDeviceList builds the targets; one CommandExecutor per device
 * then reads those fields on a thread pool. Workers report progress through update and display,
 * and record failures in errorState and errorMessage. Output goes through the static println,
 * which writes to the given PrintWriter and to standard output.
 */
package talmefen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;

import ricoh.rxop.rxcommon.DeviceInfo;
import ricoh.rxop.rxcommon.DeviceInfoList;
import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxconf.AdminAccountSettings;
import ricoh.rxop.rxconf.AdminAuthSettings;
import ricoh.rxop.rxconf.Configurator;
import ricoh.rxop.rxconf.DateTimeSettings;
import ricoh.rxop.rxconf.IPv4Settings;
import ricoh.rxop.rxconf.InterfaceSettings;
import ricoh.rxop.rxconf.SnmpSettings;
import ricoh.rxop.rxconf.StatusSettings;
import ricoh.rxop.rxfw.FirmwareDeviceException;
import ricoh.rxop.rxfw.FirmwareFile;
import ricoh.rxop.rxfw.FirmwareFileException;
import ricoh.rxop.rxfw.RicohDeviceFirmware;
import ricoh.rxop.rxfw.RicohFwDevice;
import ricoh.rxop.rxinst.APZipPackage;
import ricoh.rxop.rxinst.APZipPackageException;
import ricoh.rxop.rxinst.AppZipFile;
import ricoh.rxop.rxinst.AppZipFileException;
import ricoh.rxop.rxinst.CvmZipPackage;
import ricoh.rxop.rxinst.CvmZipPackageException;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxinst.RicohJavaDeviceApp;
import ricoh.rxop.rxinst.RicohJavaDeviceAppActivationResult;
import ricoh.rxop.rxinst.RicohJavaDeviceAppType;
import ricoh.rxop.rxinst.RxopDebugException;
import ricoh.rxop.rxsp.ByteArray;
import ricoh.rxop.rxsp.SPManager;
import ricoh.rxop.rxsp.SPValue;
import ricoh.rxop.rxsp.ServiceProgram;

/**
 * Each worker registers this instance as the Observer of the device object it creates, so library
 * progress messages come back through update.
 */
public class TalmeFen implements Observer {
	
	/**
	 * Shown by printHelp and printVersion.
	 */
	private final String 	VERSION				= "3.5.3";
	/**
	 * The four values accepted by the SET_AP command; initParams rejects any other, and
	 * CommandExecutor maps each one to a pair of panel-service and pcscd settings.
	 */
	private final String 	AP_OPTION_NONE		= "none";
	private final String 	AP_OPTION_PANEL		= "panel";
	private final String 	AP_OPTION_PCSCD		= "pcscd";
	private final String 	AP_OPTION_BOTH		= "both";	
	/**
	 * PUT_AUTH_MSG requires its file to have this name, and the read and delete commands use the
	 * same name on the device and locally.
	 */
	private final String 	DISPLAY_MESSAGE_FILENAME = "disp_msg1.txt";
	/**
	 * PUT_CAC_CONF requires its file to have this name, and GET_CAC_CONF reads the device file of
	 * this name.
	 */
	private final String 	CAC_CONF_FILENAME	= "va.conf";
	
	/**
	 * Resolved against the working directory; AP packs, CVM packs and firmware files are loaded
	 * from here again on each lookup.
	 */
	private final File 		repository 		= new File("repository");
	
	/**
	 * Non-option arguments in order: index 0 is the command name, index 1 is a device address or
	 * device-list file for remote commands, and later entries are command parameters or flag
	 * words.
	 */
	private String[]		cmdArgs			= null;
	private Command			command			= null;
	private List<Device>	devList			= null;
	/**
	 * Size of the worker pool; the max-threads option replaces it and rejects values below 1.
	 */
	private int				maxThreads		= 5;
	
	/**
	 * Per-command inputs filled by initParams and read by CommandExecutor on worker threads; each
	 * command reads only the fields its own branch sets.
	 */
	private AppZipFile[] 	azfs			= null;
	private APZipPackage 	apPack			= null;
	private String 			apOption		= "";
	private String 			pid				= "";
	private CvmZipPackage 	cvmPack			= null;
	private String 			heapSetting 	= "";
	private String 			stackSetting	= "";
	private String			newPassword		= "";
	private String			confID			= "";
	private File			paramFile		= null;

	/**
	 * Flags taken from flag words found anywhere in cmdArgs by hasCmdParam.
	 */
	private boolean 		allowReboot 	= true;
	private boolean			pcscd			= false;
	private boolean			force			= false;
	private boolean			set				= true;
	private boolean			save			= false;
	private boolean 		overwrite 		= false;
	
	/**
	 * Compared exactly with repository firmware part numbers by UPDATE_FW.
	 */
	private String 			partNumber		= "";
	
	/**
	 * First line of the ACL file, passed to SPManager together with spList, which initParams fills
	 * with a single entry.
	 */
	private String				acl			= "";
	private String				spString	= "";
	private ArrayList<ServiceProgram>	spList;
	/**
	 * Raw text for SET_SP, converted later by SPValue.setValue in the worker.
	 */
	private String				spValue;
	
	/**
	 * Passwords stay null unless given by option; they are applied only when cmdArgs[1] is a
	 * single address.
	 */
	private boolean 		debug			= false;
	private boolean			allowLock		= true;
	private String			pwdRemote		= null;
	private String			pwdDevice		= null;
	
	private boolean			http			= false;
	private boolean			https			= false;
	/**
	 * Set by loadTruststore on success; lets the constructor skip a second load for remote RXSP
	 * commands.
	 */
	private boolean 		trustStoreLoaded = false;
	
	/**
	 * Written by workers through CommandExecutor.fail under a lock on this instance; a caller can
	 * read them after the constructor returns.
	 */
	public boolean 			errorState 		= false;
	public String 			errorMessage 	= "";
	
	/**
	 * Static, so each constructor call replaces it for all instances; it may be null, which
	 * println handles.
	 */
	private static PrintWriter logger		= null;
	
	/**
	 * Runs the whole program. Unless processOptions reports it is already finished (help, version
	 * or no arguments), the first non-option argument picks the command, and executeCommand runs
	 * it before the constructor returns. An unknown command name throws IllegalArgumentException.
	 */
	public TalmeFen(String[] args, String cacertsFileName, PrintWriter log)
			throws APZipPackageException, CvmZipPackageException, FirmwareFileException, IOException, AppZipFileException, GeneralSecurityException, RxopException {
		logger = log;
		cacertsFilePath = cacertsFileName;
		if (!processOptions(args)) {
			this.command = Command.findCommand(this.cmdArgs[0]);
			if (this.command == null) {
				throw new IllegalArgumentException("Command not recognized.");
			}
			// Remote RXSP commands need the trust store even without the SSL option; the flag
			// avoids a second load when that option already loaded it.
			if (this.command.module == RxopModule.RXSP && this.command.remote && !trustStoreLoaded) {
				loadTruststore();
			}
			executeCommand();
		}
	}
	
	/**
	 * Remote commands other than UPDATE fan out over the devices; local commands run on the
	 * calling thread.
	 */
	public void executeCommand() throws CvmZipPackageException, APZipPackageException, FirmwareFileException, IOException, AppZipFileException, GeneralSecurityException, RxopException {
		if (this.command.remote) {
			if (this.command == Command.UPDATE) {
				// UPDATE needs no device or parameters, so it skips initParams and the device
				// list.
				RicohJavaDevice.updateDeviceSupport();
			} else {
				// initParams must run first: it validates the arguments and fills the fields the
				// workers read.
				initParams();
				this.devList = createDeviceList();
				Iterator<Device>	ipIter	= this.devList.iterator();
				// The fields set above are written before the tasks are submitted, and
				// ExecutorService submission makes those writes visible to the worker threads.
				ExecutorService execService = Executors.newFixedThreadPool(this.maxThreads);
				// Each CommandExecutor counts this down once in its finally block, so await
				// returns after every device finishes, whether it succeeded, threw a library
				// exception or threw an unchecked one.
				CountDownLatch latch = new CountDownLatch(this.devList.size());
				while (ipIter.hasNext()) {
					// Each task gets this instance as its observer, so device messages come back
					// through update.
					execService.execute(new CommandExecutor(ipIter.next(), this.command, latch, this));
				}
				try {
					// shutdown stops new submissions but lets queued tasks run. With 12 devices
					// and 5 threads, 7 tasks wait in the queue until a thread frees up.
					execService.shutdown();
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			executeLocalCommand();
		}
	}
	
	/**
	 * Fallback trust store path from the constructor, tried only when resources/cacerts is absent.
	 */
	private	String	cacertsFilePath	= "";
	
	/**
	 * Splits the arguments into options (those starting with "--") and command words, and applies
	 * each option's effect as soon as it is met. Returns true when nothing more should run: no
	 * arguments, help or version. An option that takes a value consumes the next argument, which
	 * must exist and must not start with "-". An option that matches none of the branches is
	 * ignored.
	 */
	private boolean processOptions(String[] args) throws IOException {
		boolean done = false;
		Vector<String>	cmd		= new Vector<String>();
		if (args.length != 0) {
			Option	option	= null;
			for (int i=0; i < args.length; i++) {
				if (args[i].startsWith("--")) {
					option = Option.getOption(args[i]);
					if (option == Option.DEBUG) {
						debug = true;
						// Debug turns logging on in all four library entry points at once.
						RicohJavaDevice.setUseLogging(debug);
						Configurator.setUseLogging(debug);
						RicohFwDevice.setUseLogging(debug);
						SPManager.setUseLogging(debug);
					} else if (option == Option.HELP) {
						printHelp();
						done = true;
						// Stops parsing; later arguments are neither read nor applied.
						break;
					} else if (option == Option.LOCK_OFF) {
						allowLock = false;
					} else if (option == Option.MAX_THREADS) {
						// The value is the next argument. For example, a next argument of 8 sets
						// the pool to 8 threads, while 0 throws, and a missing or dash-led value
						// throws as well.
						if (i+1 < args.length && !args[i+1].startsWith("-")) {
							try {
								this.maxThreads = Integer.parseInt(args[++i]);
							} catch (NumberFormatException nfe) {
								throw new IllegalArgumentException("Max threads must be an integer.");
							}
							if (this.maxThreads < 1) {
								throw new IllegalArgumentException("Number of max threads must be greater than zero.");
							}
						} else {
							throw new IllegalArgumentException("No max threads specified.");
						}
					} else if (option == Option.NO_FALL_BACK) {
						// Static setting on RicohJavaDevice, so it applies to every device created
						// in this run.
						RicohJavaDevice.setAllowHttpFallBack(false);
					} else if (option == Option.CVM_CACHE) {
						// Turns on caching for CvmZipPackage loads made later in the run.
						CvmZipPackage.enableCaching(true);
					} else if (option == Option.PASSWORD_DEVICE) {
						// This password applies only when cmdArgs[1] names a single device, not to
						// devices read from a list file.
						if (args.length-1 >= i+1 && !args[i+1].startsWith("-")) {
							i++;
							this.pwdDevice = args[i];
						} else {
							throw new IllegalArgumentException("No device password specified.");
						}
					} else if (option == Option.PASSWORD_REMOTE) {
						if (args.length-1 >= i+1 && !args[i+1].startsWith("-")) {
							i++;
							this.pwdRemote = args[i];
						} else {
							throw new IllegalArgumentException("No remote password specified.");
						}
					} else if (option == Option.SSL) {
						// Loads the trust store, then switches on HTTPS in three libraries;
						// RicohFwDevice gets no such call here.
						loadTruststore();
						RicohJavaDevice.setUseHttps(true);
						Configurator.setUseSSL(true);
                        SPManager.setUseHttps(true);
					} else if (option == Option.SSL_CERTLESS) {
						RicohJavaDevice.setCertlessHttps(true);
					} else if (option == Option.VERSION) {
						printVersion();
						done = true;
						break;
					}
				} else {
					// Command words keep their relative order even when options sit between them.
					cmd.add(args[i]);
				}
			}						
		} else {
			printHelp();
			done = true;
		}
		if (!done) {
			// Set only when parsing ran to completion; the constructor reads cmdArgs[0] right
			// after.
			this.cmdArgs = cmd.toArray(new String[0]);
			// Without debug, logging is switched off explicitly in every library, so their own
			// defaults do not apply.
			if (!this.debug) {
				Configurator.setUseLogging(this.debug);
				RicohFwDevice.setUseLogging(this.debug);
				RicohJavaDevice.setUseLogging(this.debug);
				SPManager.setUseLogging(this.debug);
			}
		}
		return done;
	}
	
	/**
	 * Runs the commands that use only local files and built-in tables, printing the results
	 * through display. Each branch reads cmdArgs[1] as a path, a version or a search string, so
	 * the minimum-argument check comes first.
	 */
	private void executeLocalCommand() throws CvmZipPackageException, APZipPackageException, FirmwareFileException, IOException, AppZipFileException, GeneralSecurityException {
		if (this.command.minArgs() > this.cmdArgs.length) {
			throw new IllegalArgumentException("Not enough parameters.");			
		}
		if (this.command == Command.LIST_APPS) {
			File f	= new File(cmdArgs[1]);
			// AppZipFile.Load returns every application found in the given file; an empty result
			// prints a short notice instead of the list.
			azfs = AppZipFile.Load(f);
			if (azfs.length >= 1) {
				StringBuffer messageBuffer = new StringBuffer();
				messageBuffer.append("talmeFen -- App List\n");
				for (int i=0; i<azfs.length; i++) {
					messageBuffer.append("---- Application ["+ i +"] ----\n");
					messageBuffer.append("file-name: "+ azfs[i].getFileName() +"\n");
					messageBuffer.append("product ID: "+ azfs[i].getProductID() +"\n");
					messageBuffer.append("name: "+ azfs[i].getName() +"\n");
					messageBuffer.append("type: "+ azfs[i].getType() +"\n");
					messageBuffer.append("version: "+ azfs[i].getVersion() +"\n");
					messageBuffer.append("vendor: "+ azfs[i].getVendor() +"\n");
					messageBuffer.append("auto-run: "+ azfs[i].getAutoRun() +"\n");
					messageBuffer.append("cvm-version: "+ azfs[i].getCvmVersion() +"\n");
					messageBuffer.append("install-dest: "+ azfs[i].getInstallDestination() +"\n");
					messageBuffer.append("work-dir: "+ azfs[i].getWorkDir() +"\n");
				}
				display(messageBuffer.toString());
			} else {
				display("talmeFen: No applications found.");
			}							
		} else if (this.command == Command.LIST_AP) {
			APZipPackage[] apzps = APZipPackage.Load(repository);
			if (apzps.length > 0) {
				// Sorted by APZipPackage's own ordering before the versions are printed.
				Arrays.sort(apzps);
				display("talmeFen: RXOP AP Packs loaded for versions:");
				for (int i=0; i<apzps.length; i++) {
					display(apzps[i].getVersion());
				}
			} else {
				display("talmeFen: No RXOP AP Packs loaded.");
			}
		} else if (this.command == Command.LIST_AP_DEVICES) {
			String version	= this.cmdArgs[1];
			// The version must match a loaded pack exactly; getAPPack returns null otherwise.
			APZipPackage target = getAPPack(version);
			if (target != null) {
				DeviceInfoList	dil		= DeviceInfoList.getInstance();
				Iterator<String>	itr		= target.getSupportedDevices().iterator();
				Vector<String>	v		= new Vector<String>();
				while (itr.hasNext()) {
					DeviceInfo	di			= dil.getDeviceInfoByDeviceCode(itr.next());
					// Device codes without a DeviceInfo entry are skipped, as in LIST_CVM_DEVICES.
					if (di == null) continue;
					String		devicesDOM	= di.getNamesDOM();
					if (!"".equals(devicesDOM)) {
						v.add(devicesDOM);
					}
					String		devicesEXP	= di.getNamesEXP();
					if (!"".equals(devicesEXP)) {
						v.add(devicesEXP);
					}
				}
				// A device code can contribute both its DOM and EXP names, and empty names are
				// skipped. The combined list is sorted alphabetically, not by device code.
				String[]	list	= v.toArray(new String[]{});
				Arrays.sort(list);
				display("talmeFen: RXOP AP Pack version supports the following list of devices:");
				for (int i=0; i<list.length; i++) {
					display(list[i]);
				}
			} else {
				display("talmeFen: No RXOP AP Pack loaded for AP version.");
			}
		} else if (this.command == Command.LIST_CVM) {
			// If the argument names an existing file, only the first pack loaded from that file is
			// described. Otherwise the argument, if any, filters repository packs by version
			// substring. For example, an argument "5.2" that is not a file keeps every repository
			// pack whose version contains "5.2".
			CvmZipPackage[] czps = null;
			String			searchString	= "";
			StringBuffer	messageBuffer	= null;
			if (cmdArgs.length >= 2) {
				searchString		= cmdArgs[1];
				File			searchFile	= new File(searchString);
				if (searchFile.exists()) {
					// Load may return several packs from one file; an empty result ends the
					// command here.
					czps			= CvmZipPackage.Load(searchFile);
					if (czps.length == 0) {
						display("talmeFen: No RXOP CVM Packs loaded.");
						return;
					}
					messageBuffer	= new StringBuffer();
					messageBuffer.append("talmeFen: RXOP CVM Pack loaded:\n");
					messageBuffer.append("---- CVM ----\n");
					// Only czps[0] is shown, even if the file yielded more than one pack.
					messageBuffer.append("file-name: "+ czps[0].getFile().getName() +"\n");
					messageBuffer.append("version: "+ czps[0].getVersion() +"\n");
					String	packVersion	= czps[0].getPackVersion();
					if (!"".equals(packVersion)) {
						messageBuffer.append("pack version: "+ packVersion +"\n");
					}
					// Prerequisite keys start with a device code before the first '_'. A key
					// without '_' is looked up with an empty code; a code without an entry shows no names.
					Hashtable	prereqs	= czps[0].getPrerequisites();
					Enumeration	keys 	= prereqs.keys();
					if (!prereqs.isEmpty()) {
						DeviceInfoList 	dil 	= DeviceInfoList.getInstance();
						Vector<String>	prereqDisps	= new Vector<String>();
						while (keys.hasMoreElements()) {
							String 		key 		= (String)keys.nextElement();
							int 		pos 		= key.indexOf('_');
							String 		hexCode 	= (pos >= 0) ? key.substring(0, pos) : "";
							DeviceInfo	di			= dil.getDeviceInfoByDeviceCode(hexCode);
							String		namesExp	= (di == null) ? "" : di.getNamesEXP();
							String		namesDom	= (di == null) ? "" : di.getNamesDOM();
							String		prereqDisp	= "";
							prereqDisp += "prerequisite: " + namesExp;
							// The slash appears only when both names are present, giving lines
							// such as "prerequisite: A/B: value" or "prerequisite: A: value".
							prereqDisp += ((!namesExp.equals("") && !namesDom.equals("")) ? "/" : ""); 
							prereqDisp += namesDom;
							prereqDisp += ": " + prereqs.get(key) + "\n";
							prereqDisps.add(prereqDisp);
						}
						String[] displays = prereqDisps.toArray(new String[]{});
						// Sorting the finished lines fixes their order, which Hashtable
						// enumeration does not.
						Arrays.sort(displays);
						for (int d = 0; d < displays.length; d++) {
							 messageBuffer.append(displays[d]);
						}
					}
					display(messageBuffer.toString());
					return;
				}
			}
			// Reached when no argument was given or the argument is not an existing file.
			czps = CvmZipPackage.Load(repository);
			if (czps.length == 0) {
				display("talmeFen: No RXOP CVM Packs loaded.");
			} else {
				// searchString is empty when no argument was given, so every repository pack is
				// listed.
				if (!"".equals(searchString)) {
					czps = findCvm(searchString, czps);
					if (czps.length == 0) {
						display("No CVMs found matching search string.");
						return;
					}
				}
				// Sorted after filtering, so the index labels follow the packs' natural order.
				Arrays.sort(czps);
				messageBuffer = new StringBuffer();
				messageBuffer.append("talmeFen: RXOP CVM Packs loaded:\n");
				for (int i=0; i<czps.length; i++) {
					messageBuffer.append("---- CVM ["+ i +"] ----\n");
					messageBuffer.append("file-name: "+ czps[i].getFile().getName() +"\n");
					messageBuffer.append("version: "+ czps[i].getVersion() +"\n");
					String packVersion	= czps[i].getPackVersion();
					if (!"".equals(packVersion)) {
						messageBuffer.append("pack version: "+ packVersion +"\n");
					}
					// Same prerequisite formatting as the single-file case above.
					Hashtable	prereqs	= czps[i].getPrerequisites();
					Enumeration	keys 	= prereqs.keys();
					if (!prereqs.isEmpty()) {
						DeviceInfoList 	dil 	= DeviceInfoList.getInstance();
						Vector<String>	prereqDisps	= new Vector<String>();
						while (keys.hasMoreElements()) {
							String 		key 		= (String)keys.nextElement();
							int 		pos 		= key.indexOf('_');
							String 		hexCode 	= (pos >= 0) ? key.substring(0, pos) : "";
							DeviceInfo	di			= dil.getDeviceInfoByDeviceCode(hexCode);
							String		namesExp	= (di == null) ? "" : di.getNamesEXP();
							String		namesDom	= (di == null) ? "" : di.getNamesDOM();
							String		prereqDisp	= "";
							prereqDisp += "prerequisite: " + namesExp;
							prereqDisp += ((!namesExp.equals("") && !namesDom.equals("")) ? "/" : ""); 
							prereqDisp += namesDom;
							prereqDisp += ": " + prereqs.get(key) + "\n";
							prereqDisps.add(prereqDisp);
						}
						String[] displays = prereqDisps.toArray(new String[]{});
						Arrays.sort(displays);
						for (int d = 0; d < displays.length; d++) {
							 messageBuffer.append(displays[d]);
						}
					}
				}
				display(messageBuffer.toString());
			}
		} else if (this.command == Command.LIST_CVM_DEVICES) {
			// An existing file is used only if it holds exactly one pack; a file with zero or
			// several packs falls through to the not-loaded message. An argument that is not a
			// file is treated as an exact version and looked up in the repository.
			CvmZipPackage 	target	= null;
			File	targetFile = new File(cmdArgs[1]);
			if (targetFile.exists()) {
				CvmZipPackage[] czps = CvmZipPackage.Load(targetFile);
				if (czps.length == 1) {
					target = czps[0];
				}
			} else {
				target = getCVMPack(cmdArgs[1]);
			}
			if (target != null) {
				DeviceInfoList	dil		= DeviceInfoList.getInstance();
				Iterator<String>	itr		= target.getSupportedDevices().iterator();
				Vector<String>	v		= new Vector<String>();
				while (itr.hasNext()) {
					DeviceInfo	di			= dil.getDeviceInfoByDeviceCode(itr.next());
					if (di != null) {
						String		devicesDOM	= di.getNamesDOM();
						if (!"".equals(devicesDOM)) {
							v.add(devicesDOM);
						}
						String		devicesEXP	= di.getNamesEXP();
						if (!"".equals(devicesEXP)) {
							v.add(devicesEXP);
						}
					}
				}
				String[]	list	= v.toArray(new String[]{});
				Arrays.sort(list);
				display("talmeFen: RXOP CVM Pack version supports the following list of devices:");
				for (int i=0; i<list.length; i++) {
					display(list[i]);
				}
			} else {
				display("talmeFen: No RXOP CVM Pack loaded for specified SDK/J version.");
			}
		} else if (this.command == Command.LIST_FW) {
			// An existing file argument prints only its first firmware. Any other argument filters
			// repository firmwares by part-number substring, and no argument lists them all.
			FirmwareFile[] loadedFws = null;
			String searchString = "";
			if (cmdArgs.length >= 2) {
				searchString = cmdArgs[1];
				File fwFile = new File(searchString);
				if (fwFile.exists()) {
					loadedFws = FirmwareFile.Load(fwFile);
					// The length is checked before indexing, so an empty file prints the notice
					// instead.
					display(loadedFws.length == 0 ? "talmeFen: No Firmware files loaded." : "fw: "+loadedFws[0].toString());
					return;
				} else {
					loadedFws = FirmwareFile.Load(repository);
					if (loadedFws.length == 0) {
						display("talmeFen: No Firmware files loaded.");
					} else {
						if (!"".equals(searchString)) {
							loadedFws = findFw(searchString, loadedFws);
							if (loadedFws.length == 0) {
								display("No firmwares found matching search string.");
								return;
							}
						}
						display("Firmwares found: "+loadedFws.length);
						for (int i=0; i<loadedFws.length; i++) {
							display("fws["+i+"]: "+ loadedFws[i].toString());
						}
					}
				}
			} else {
				// With no argument, searchString stays empty, so the filter below does not apply
				// on this path.
				loadedFws = FirmwareFile.Load(repository);
				if (loadedFws.length == 0) {
					display("talmeFen: No Firmware files loaded.");
				} else {
					if (!"".equals(searchString)) {
						loadedFws = findFw(searchString, loadedFws);
						if (loadedFws.length == 0) {
							display("No firmwares found matching search string.");
							return;
						}
					}
					display("Firmwares found: "+loadedFws.length);
					for (int i=0; i<loadedFws.length; i++) {
						display("fws["+i+"]: "+ loadedFws[i].toString());
					}
				}
			}
		} else if (this.command == Command.LIST_SP) {
			// ServiceProgram.getAll supplies the built-in list; with an argument, findSP filters
			// it by name.
			ArrayList<ServiceProgram> spList = ServiceProgram.getAll();
			if (cmdArgs.length < 2) {
				ServiceProgram sp = null;
				for (int i = 0; i < spList.size(); i++) {
					sp = spList.get(i);
					display("sp["+i+"]: "+ sp.getName());
				}
			} else {
				String searchString = cmdArgs[1];
				ArrayList<ServiceProgram> spsFound = findSP(searchString, spList);
				if (spsFound.size() != 0) {
					display(spsFound.size() + " ServiceProgram found matching search string.");
						ServiceProgram sp = null;
						for (int i = 0; i < spsFound.size(); i++) {
							sp = spsFound.get(i);
							display("sps["+i+"]: "+ sp.getName());
						}
				} else {
					display("No ServiceProgram found matching search string.");
				}
			}
		}
	}
	
	/**
	 * Treats cmdArgs[1] as a device-list file when a file or folder of that name exists, and
	 * otherwise as a single device address. Only the single-address form takes the passwords from
	 * the command-line options.
	 */
	private List<Device> createDeviceList() throws IOException {
		ArrayList<Device>	list	= new ArrayList<Device>();
		File 				f		= new File(this.cmdArgs[1]);
		if (isFile(this.cmdArgs[1])) {
			list.addAll(extractDevicesFromFile(this.cmdArgs[1]));
		} else {
			Device	d	= new Device();
			d.setIp(this.cmdArgs[1]);
			d.setPwdRemote(this.pwdRemote);
			d.setPwdDevice(this.pwdDevice);
			list.add(d);
		}
		return list;
	}
		
	/**
	 * Validates the parameters of a remote command and copies them into instance fields for
	 * CommandExecutor, throwing IllegalArgumentException before any device is contacted. Positions
	 * are fixed: cmdArgs[2] is the first parameter after the address and cmdArgs[3] the second.
	 * Flag words are matched anywhere in cmdArgs by hasCmdParam.
	 */
	private void initParams() throws APZipPackageException, CvmZipPackageException, IOException, AppZipFileException {
		// minArgs is compared with the full cmdArgs length, which includes the command name and
		// the address.
		if (this.command.minArgs() > this.cmdArgs.length) {
			throw new IllegalArgumentException("Not enough parameters.");			
		}
		if (this.command == Command.ACTIVATE) {
			paramFile = new File(this.cmdArgs[2]);
			// A missing file and an empty file are both rejected, because File.length returns 0
			// for a path that does not exist.
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing LICENSE_FILE.");
			}
		} else if (this.command == Command.AUTO_START) {
			this.pid 	= this.cmdArgs[2];
			// set is true only when the word "set" appears among the arguments; leaving it out
			// passes false to the device.
			this.set	= hasCmdParam("set");
		} else if (this.command == Command.DEACTIVATE) {
			this.pid = this.cmdArgs[2];
		} else if (this.command == Command.INSTALL) {
			File test = new File(this.cmdArgs[2]);
			// Reports whether the path exists before loading; AppZipFile.Load runs either way.
			this.println("install file exists " + test.exists());
			this.azfs	= AppZipFile.Load(new File(this.cmdArgs[2]));
			if (azfs.length < 1) {
				throw new IllegalArgumentException("No applications found in: "+ this.cmdArgs[2]);
			}
			display("talmeFen -- Number of applications found: "+ azfs.length);
			// Reboot is allowed unless the word no_reboot appears among the arguments.
			this.allowReboot = !hasCmdParam("no_reboot");
		} else if (this.command == Command.INSTALL_START) {
			this.azfs	= AppZipFile.Load(new File(this.cmdArgs[2]));
			if (azfs.length < 1) {
				throw new IllegalArgumentException("No applications found in: "+ this.cmdArgs[2]);
			}
			display("talmeFen -- Number of applications found: "+ azfs.length);
			this.allowReboot = !hasCmdParam("no_reboot");
		} else if (this.command == Command.PRIORITY) {
			this.pid 	= this.cmdArgs[2];
			this.set 	= hasCmdParam("set");
		} else if (this.command == Command.START) {
			this.pid = this.cmdArgs[2];
		} else if (this.command == Command.STOP) {
			this.pid = this.cmdArgs[2];
		} else if (this.command == Command.STOP_INSTALL) {
			this.azfs	= AppZipFile.Load(new File(this.cmdArgs[2]));
			if (azfs.length < 1) {
				throw new IllegalArgumentException("No applications found in: "+ this.cmdArgs[2]);
			}
			display("talmeFen -- Number of applications found: "+ azfs.length);
			this.allowReboot = !hasCmdParam("no_reboot");
		} else if (this.command == Command.STOP_UNINSTALL) {
			this.pid 	= this.cmdArgs[2];
			this.force	= hasCmdParam("force");
		} else if (this.command == Command.STOP_UNINSTALL_ALL) {
			this.force	= hasCmdParam("force");
		} else if (this.command == Command.UNINSTALL) {
			this.pid 	= this.cmdArgs[2];
			this.force	= hasCmdParam("force");
		} else if (this.command == Command.UNINSTALL_ALL) {
			this.force	= hasCmdParam("force");
		} else if (this.command == Command.UPDATE_APP) {
			this.azfs	= AppZipFile.Load(new File(this.cmdArgs[2]));
			if (azfs.length < 1) {
				throw new IllegalArgumentException("No applications found in: "+ this.cmdArgs[2]);
			}
			display("talmeFen -- Number of applications found: "+ azfs.length);
			this.allowReboot = !hasCmdParam("no_reboot");
		} else if (this.command == Command.INSTALL_AP) {
			// The version must exactly match a repository pack; the word pcscd anywhere in the
			// arguments turns pcscd on.
			this.apPack = getAPPack(this.cmdArgs[2]);
			if (this.apPack == null) {
				throw new IllegalArgumentException("No RXOP AP Pack loaded for specified version.");
			}
			this.pcscd = hasCmdParam("pcscd");
		} else if (this.command == Command.PASSWD) {
			this.newPassword = this.cmdArgs[2];
		} else if (this.command == Command.SET_MEMORY) {
			this.heapSetting = this.cmdArgs[2];
			// Heap first, then stack, both passed to the device as given.
			this.stackSetting = this.cmdArgs[3];
		} else if (this.command == Command.UPDATE_CVM) {
			// The version must exactly match a repository pack; overwrite later selects
			// overwriteCVM instead of updateCVM, and save is passed to either.
			this.cvmPack = getCVMPack(this.cmdArgs[2]);
			if (this.cvmPack == null) {
				throw new IllegalArgumentException("No RXOP CVM Pack loaded for specified version.");
			}
			this.save = hasCmdParam("save");
			this.overwrite = hasCmdParam("overwrite");
			
		} else if (this.command == Command.UPDATE_WEB_SETTINGS) {
			String 	httpParam	= this.cmdArgs[2];
			String	httpsParam	= this.cmdArgs[3];
			// Only the exact strings true and false are accepted, so True or yes throw.
			if (!"true".equals(httpParam) && !"false".equals(httpParam)) {
				throw new IllegalArgumentException("Parameter for HTTP not recognized.");
			}
			if (!"true".equals(httpsParam) && !"false".equals(httpsParam)) {
				throw new IllegalArgumentException("Parameter for HTTPS not recognized.");
			}
			this.http	= "true".equals(httpParam);
			this.https	= "true".equals(httpsParam);
		} else if (this.command == Command.SET_EXTENDED_FEATURE_FUNCTIONS) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing SETTINGS_FILE.");
			}
		} else if (this.command == Command.ADD_WEB_BROWSER_NX_SHORTCUT) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing SETTINGS_FILE.");
			}
		}  else if (this.command == Command.GET_ADMIN_SETTINGS) {
			// The GET settings commands name an output file, which need not exist; storeHashtable
			// creates or replaces it.
			paramFile = new File(this.cmdArgs[2]);
		}  else if (this.command == Command.GET_ADMIN_AUTH_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
		} else if (this.command == Command.GET_CONF) {
			confID = this.cmdArgs[2];
		}   else if (this.command == Command.GET_DATE_TIME_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
		}   else if (this.command == Command.GET_INTERFACE_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
		}   else if (this.command == Command.GET_IPV4_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
		}   else if (this.command == Command.GET_SNMP_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
		}   else if (this.command == Command.GET_STATUS_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
		} else if (this.command == Command.PUT_AUTH_MSG) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing AUTH_MSG_FILE.");
			}
			// Only the final path element is compared, so the file can sit in any folder as long
			// as it has the required name.
			if (!DISPLAY_MESSAGE_FILENAME.equals(paramFile.getName())) {
				throw new IllegalArgumentException("AUTH_MSG_FILE must be named "+ DISPLAY_MESSAGE_FILENAME+".");
			}
		} else if (this.command == Command.PUT_CAC_CONF) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing CAC_CONF_FILE.");
			}
			if (!CAC_CONF_FILENAME.equals(paramFile.getName())) {
				throw new IllegalArgumentException("CAC_CONF_FILE must be named "+ CAC_CONF_FILENAME+".");
			}
		} else if (this.command == Command.READ_CONF_FILE) {
			confID = this.cmdArgs[2];
			paramFile = new File(this.cmdArgs[3]);
		} else if (this.command == Command.REMOVE_WEB_BROWSER_NX_SHORTCUT) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing SETTINGS_FILE.");
			}
		} else if (this.command == Command.SET_ADMIN_AUTH_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing SETTINGS_FILE.");
			}
		} else if (this.command == Command.SET_AP) {
			this.apOption = this.cmdArgs[2];
			// Must be exactly one of the four option strings, with case counted.
			if (!AP_OPTION_BOTH.equals(apOption) && !AP_OPTION_PANEL.equals(apOption) && !AP_OPTION_PCSCD.equals(apOption) && !AP_OPTION_NONE.equals(apOption)) {
				throw new IllegalArgumentException("Unrecognized argument for sAP command.");
			}
		} else if (this.command == Command.SET_CONF) {
			confID = this.cmdArgs[2];
			paramFile = new File(this.cmdArgs[3]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing CONF_FILE.");
			}
		} else if (this.command == Command.SET_IPV4_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing SETTINGS_FILE.");
			}
		} else if (this.command == Command.SET_SNMP_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing SETTINGS_FILE.");
			}
		} else if (this.command == Command.SET_WEB_BROWSER_NX_SETTINGS) {
			paramFile = new File(this.cmdArgs[2]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing SETTINGS_FILE.");
			}
		} else if (this.command == Command.WRITE_CONF_FILE) {
			confID = this.cmdArgs[2];
			paramFile = new File(this.cmdArgs[3]);
			if (!paramFile.exists() || paramFile.length() < 1) {
				throw new IllegalArgumentException("Missing CONF_FILE.");
			}
		} else if (this.command == Command.GET_FW) {
			// protocol codes: 1 = http, 2 = ftp, 3 = sftp
			if (cmdArgs.length > 2) {
				// Any other word, or none, leaves the protocol setting as it was. setProtocol is
				// static, so the choice applies to every device in the run.
				if (cmdArgs[2].equals("http")) {
					RicohFwDevice.setProtocol(1);
				}
				if (cmdArgs[2].equals("ftp")) {
					RicohFwDevice.setProtocol(2);
				}
				if (cmdArgs[2].equals("sftp")) {
					RicohFwDevice.setProtocol(3);
				}
			}
		} else if (this.command == Command.UPDATE_FW) {
			// The part number is required; the protocol word at cmdArgs[3] is optional.
			this.partNumber	= this.cmdArgs[2];
			if (cmdArgs.length > 3) {
				if (cmdArgs[3].equals("http")) {
					RicohFwDevice.setProtocol(1);
				}
				if (cmdArgs[3].equals("ftp")) {
					RicohFwDevice.setProtocol(2);
				}
				if (cmdArgs[3].equals("sftp")) {
					RicohFwDevice.setProtocol(3);
				}
			}
		} else if (this.command == Command.GET_SP) {
			// The ACL is the first line of the file, and the SP name must resolve through
			// ServiceProgram.getServiceProgram or the command is rejected.
			File aclFile = new File(this.cmdArgs[2]);
			if (!aclFile.exists() || aclFile.length() < 1) {
				throw new IllegalArgumentException("Missing ACL_FILE.");
			}
			this.acl = extractACL(aclFile);
			this.spString = this.cmdArgs[3];
			ServiceProgram sp = ServiceProgram.getServiceProgram(this.spString);
			if (sp == null) {
				throw new IllegalArgumentException(this.spString +" not recognized.");
			}
			this.spList = new ArrayList<ServiceProgram>();
			this.spList.add(sp);
		} else if (this.command == Command.SET_SP) {
			File aclFile = new File(this.cmdArgs[2]);
			if (!aclFile.exists() || aclFile.length() < 1) {
				throw new IllegalArgumentException("Missing ACL_FILE.");
			}
			this.acl = extractACL(aclFile);
			this.spString = this.cmdArgs[3];
			ServiceProgram sp = ServiceProgram.getServiceProgram(this.spString);
			if (sp == null) {
				throw new IllegalArgumentException(this.spString +" not recognized.");
			}
			this.spList = new ArrayList<ServiceProgram>();
			this.spList.add(sp);
			// The new value is kept as text; the worker converts it after reading the current
			// value.
			this.spValue = this.cmdArgs[4];
		}
	}
	
	/**
	 * Exact, case-sensitive match against every entry of cmdArgs, including the command name and
	 * the address, so position does not matter. For example, cmdArgs of {cmd, host, pid, force}
	 * yields true for force.
	 */
	private boolean hasCmdParam(String param) {
		boolean	result	= false;
		for (int i=0; i<cmdArgs.length; i++) {
			if (param.equals(cmdArgs[i])) {
				result = true;
				break;
			}
		}
		return result;
	}
		
	/**
	 * Observer callback from the device objects the workers create; it runs on the worker thread,
	 * which is why display is synchronized. Each library object names its device through a
	 * different getter, hence the per-type branches. Messages from any other Observable are
	 * dropped.
	 */
	@Override
	public void update(Observable observable, Object msg) {
		if (observable instanceof RicohJavaDevice) {
			RicohJavaDevice device 	= (RicohJavaDevice)observable;
			display("talmeFen -- "+ device.getIP() +" msg: "+ msg);
		} else if (observable instanceof Configurator) {
			Configurator device	 = (Configurator)observable;
			display("talmeFen -- "+ device.getMachine() +" msg: "+ msg);
		} else if (observable instanceof RicohFwDevice) {
			RicohFwDevice device	 = (RicohFwDevice)observable;
			display("talmeFen -- "+ device.getIP() +" msg: "+ msg);
		} else if (observable instanceof SPManager) {
			SPManager device	 = (SPManager)observable;
			display("talmeFen -- "+ device.getIP() +" msg: "+ msg);
		}
	}

	/**
	 * Synchronized on this instance, so output from parallel workers does not interleave;
	 * CommandExecutor.fail uses the same lock.
	 */
	private synchronized final void display(String s) {
		this.println(s);
	}

	private List<Device> extractDevicesFromFile(String fname) throws IOException {
		List<Device>		list		= new ArrayList<Device>();
		File				listFile	= new File(fname);
		BufferedReader		reader		= null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(listFile), "UTF-8"));			
			String line = reader.readLine();
			StringTokenizer	strTok	= null;
			Device	d	= null;
			while (line != null) {
				strTok = new StringTokenizer(line);
				// countTokens counts the tokens still unread, so once a branch consumes its tokens
				// the later checks see 0 and cannot match again.
				if (strTok.countTokens() == 1) {
					d = new Device();
					d.setIp(strTok.nextToken());
					list.add(d);
				}
				if (strTok.countTokens() == 2) {
					d = new Device();
					d.setIp(strTok.nextToken());
					d.setPwdRemote(strTok.nextToken());
					list.add(d);
				}
				if (strTok.countTokens() == 3) {
					d = new Device();
					d.setIp(strTok.nextToken());
					d.setPwdRemote(strTok.nextToken());
					d.setPwdDevice(strTok.nextToken());
					list.add(d);
				}
				line = reader.readLine();
			}
		} finally {
			// A failure while closing is ignored and does not change the returned list.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					
				}
			}
		}
		return list;
	}
	
	/**
	 * Reloads the repository on every call and returns the first pack whose version equals the
	 * argument exactly, or null when none does.
	 */
	private CvmZipPackage getCVMPack(String version) throws CvmZipPackageException {
		CvmZipPackage[] czps = CvmZipPackage.Load(repository);
		CvmZipPackage target = null;
		if (czps.length > 0) {
			for (int i=0; i<czps.length; i++) {
				if (version.equals(czps[i].getVersion())) {
					target = czps[i];
					break;
				}
			}
		}
		return target;
	}
	
	/**
	 * Reloads the repository on every call and returns the first AP pack whose version equals the
	 * argument exactly, or null when none does.
	 */
	private APZipPackage getAPPack(String version) throws APZipPackageException {
		APZipPackage[] apzps = APZipPackage.Load(repository);
		APZipPackage target = null;
		if (apzps.length > 0) {
			for (int i=0; i<apzps.length; i++) {
				if (version.equals(apzps[i].getVersion())) {
					target = apzps[i];
					break;
				}
			}
		}
		return target;
	}
	
	/**
	 * Looks for resources/cacerts under the working directory first, then for the path given to
	 * the constructor. A file that is found becomes the trust store for HTTPS connections made
	 * afterwards in this JVM, because it is set through system properties. When neither file
	 * exists, only messages are printed and trustStoreLoaded stays false.
	 */
	private void loadTruststore() {
		File cacerts = new File("resources", "cacerts");
		if (!cacerts.exists()) {
			this.println("talmeFen: trying to load cacert from:" + cacertsFilePath);
			// A null or empty path keeps the missing resources/cacerts file, so the existence
			// check below fails.
			if (cacertsFilePath != null && !cacertsFilePath.isEmpty()) {
				cacerts = new File(cacertsFilePath);
			}
		} else {
			this.println("talmeFen: got cacerts from resources/cacerts");			
		}
		if (cacerts.exists()) {
			System.setProperty("javax.net.ssl.trustStore", cacerts.getAbsolutePath());
			// The store password property is set alongside the path; both are process-wide.
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			this.println("talmeFen: trust store loaded. HTTPS supported.");
			trustStoreLoaded = true;
		} else {
			this.println("talmeFen: No trust store loaded. HTTPS not supported.");
			this.println("talmeFen: For HTTPS support, please load trust store.");
		}
	}
	
	/**
	 * Plain, case-sensitive substring match on the version; returns an empty array when nothing
	 * matches. For example, the search "1.2" matches the versions "1.2.0" and "11.2" alike.
	 */
	private CvmZipPackage[] findCvm(String searchString, CvmZipPackage[] loadedCvms) {
		ArrayList<CvmZipPackage> cvmsFound = new ArrayList<CvmZipPackage>();
		for (int i = 0; i < loadedCvms.length; i++) {
			if (loadedCvms[i].getVersion().indexOf(searchString) != -1) {
				cvmsFound.add(loadedCvms[i]);
			}
		}
		CvmZipPackage[] result;
		if (cvmsFound.size() == 0) {
			result = new CvmZipPackage[0];
		} else {
			result = cvmsFound.toArray(new CvmZipPackage[0]);
		}
		return result;
	}
	
	/**
	 * Same substring rule applied to part numbers for LIST_FW; UPDATE_FW instead needs an exact
	 * match.
	 */
	private FirmwareFile[] findFw(String searchString, FirmwareFile[] loadedFws) {
		ArrayList<FirmwareFile> fwsFound = new ArrayList<FirmwareFile>();
		for (int i = 0; i < loadedFws.length; i++) {
			if (loadedFws[i].getPartNumber().indexOf(searchString) != -1) {
				fwsFound.add(loadedFws[i]);
			}
		}
		FirmwareFile[] result;
		if (fwsFound.size() == 0) {
			result = new FirmwareFile[0];
		} else {
			result = fwsFound.toArray(new FirmwareFile[0]);
		}
		return result;
	}
	
	/**
	 * Matches names that contain the search string as typed or fully uppercased. For example,
	 * "abc" matches names containing "abc" or "ABC" but not "Abc".
	 */
	private ArrayList<ServiceProgram> findSP(String searchString, ArrayList<ServiceProgram> spList) {
		ArrayList<ServiceProgram> spsFound = new ArrayList<ServiceProgram>();
		ServiceProgram sp = null;
		String searchCaps = searchString.toUpperCase();
		for (int i = 0; i < spList.size(); i++) {
			sp = spList.get(i);
			if (sp.getName().indexOf(searchString) != -1 || sp.getName().indexOf(searchCaps) != -1) {
				spsFound.add(sp);
			}
		}
		if (spsFound.size() == 0) {
			spsFound = new ArrayList<ServiceProgram>(0);
		}
		return spsFound;
	}
	
	/**
	 * Returns only the first line of the file, without its line ending; later lines are ignored.
	 */
	private String extractACL(File aclFile) throws IOException {
		String extractedAcl = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(aclFile));
            extractedAcl = br.readLine();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ignore) {
					
				}
			} 
		}
		return extractedAcl;
	}
	
	/**
	 * True for any existing path, folders included.
	 */
	private boolean isFile(String fname) {
		return new File(fname).exists();
	}
	
	/**
	 * Builds one string from the command, parameter and option tables, so it prints in a single
	 * display call.
	 */
	private void printHelp() {
		String	help	= "";
		help += "talmeFen ver. "+ VERSION + "\n";
		help += "\n";
		help += "Usage: java -jar talmeFen.jar [|OPTIONS] COMMAND [|PARAMETERS]\n";
		help += "\n";
		help += Command.toStringAll();
		help += "\n\n";
		help += CommandParameter.toStringAll();
		help += "\n\n";
		help += Option.toStringAll();
		display(help);
	}
	
	/**
	 * Also reports the library version returned by RicohJavaDevice.getVersion.
	 */
	private void printVersion() {
		String	version	= "";
		version += "talmeFen ver. "+ VERSION + "\n";
		version += "RXOP ver. "+ RicohJavaDevice.getVersion();
		display(version);
	}

	/**
	 * Runs one command against one device on a pool thread, reading the parameters that initParams
	 * stored in the outer instance. It picks the library by the command's module, creates a device
	 * object for the address, registers the outer instance as observer and sets the log level,
	 * then dispatches on the command. The listed library and I/O exceptions are reported and
	 * recorded through fail, and the latch is counted down whatever happens.
	 */
	private class CommandExecutor implements Runnable {
		
		private Device			device		= null;
		private Command			command		= null;
		private CountDownLatch 	latch 		= null;
		private Observer		observer	= null;
		
		public CommandExecutor(Device device, Command command, CountDownLatch latch, Observer observer) {
			this.device		= device;
			this.command	= command;
			this.latch 		= latch;
			this.observer	= observer;
		}
		
		/**
		 * Marks the run failed and adds the message. Devices run in parallel, so the append is
		 * synchronized on the TalmeFen instance, as display is.
		 */
		private void fail(String message) {
			synchronized (TalmeFen.this) {
				errorState = true;
				errorMessage += message;
			}
		}
		
		/** fail with the caught type, the device address and the message, as RxopException's text reads. */
		private void fail(String type, Exception e) {
			fail(type +": ["+ this.device.getIp() +"] "+ e.getMessage());
		}
				
		@Override
		public void run() {
			try {
				if (this.command.module == RxopModule.RXINST) {
					// Both passwords are passed as stored; with the single-address form they are
					// null when the options did not give them.
					RicohJavaDevice	rDevice = RicohJavaDevice.CreateDevice(this.device.getIp(), this.device.getPwdRemote(), this.device.getPwdDevice(), null, null);
					rDevice.addObserver(this.observer);
					// DEBUG level only when the debug option was given; otherwise null is passed.
					rDevice.setLogLevel((TalmeFen.this.debug) ? Level.DEBUG : null);
					// The lock-off option clears allowLock for every device in the run.
					rDevice.setAllowDeviceLock(TalmeFen.this.allowLock);
					
					RicohJavaDeviceApp[]	remoteApps	= null;
					if (this.command == Command.ACTIVATE) {
						// One result block is printed per entry that activate returns; an empty
						// list prints only the header line.
						ArrayList<RicohJavaDeviceAppActivationResult>	results	= rDevice.activate(TalmeFen.this.paramFile);
						StringBuffer 	messageBuffer 					= new StringBuffer();
						messageBuffer.append("talmeFen -- Activation results ["+ rDevice.getIP() +"]\n");
						RicohJavaDeviceAppActivationResult result = null;
						for (int r=0; r<results.size(); r++) {
							result = results.get(r);
							messageBuffer.append("---- RicohJavaActivationResult ----\n");
							messageBuffer.append("id: "+ result.getId() +"\n");
							messageBuffer.append("updated: "+ result.getUpdated() +"\n");
							messageBuffer.append("title: "+ result.getTitle() +"\n");
							messageBuffer.append("summary: "+ result.getSummary() +"\n");
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.AUTO_START) {
						rDevice.setApplicationAutoStart(TalmeFen.this.pid, TalmeFen.this.set);
					} else if (this.command == Command.CANCEL) {				
						rDevice.cancel();
					} else if (this.command == Command.DEACTIVATE) {
						rDevice.deactivate(TalmeFen.this.pid);
					} else if (this.command == Command.GET_APPS) {
						// GET_APPS, GET_APPS_MORE and GET_APPS_LESS differ only in how each app is
						// printed: print, detailPrint, or a tab-separated ID and name.
						remoteApps = rDevice.getAppInfo();
						StringBuffer 	messageBuffer 	= new StringBuffer();
						messageBuffer.append("talmeFen -- App List ["+ rDevice.getIP() +"]\n");
						if (remoteApps.length != 0) {
							for (int i=0; i<remoteApps.length; i++) {
								remoteApps[i].print(messageBuffer);
							}
						} else {
							messageBuffer.append("No applications installed\n");
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.GET_APPS_MORE) {
						remoteApps = rDevice.getAppInfo();
						StringBuffer 	messageBuffer 	= new StringBuffer();
						messageBuffer.append("talmeFen -- App List ["+ rDevice.getIP() +"]\n");
						if (remoteApps.length != 0) {
							for (int i=0; i<remoteApps.length; i++) {
								remoteApps[i].detailPrint(messageBuffer);
							}
						} else {
							messageBuffer.append("No applications installed\n");
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.GET_APPS_LESS) {
						remoteApps = rDevice.getAppInfo();
						StringBuffer 	messageBuffer 	= new StringBuffer();
						messageBuffer.append("talmeFen -- App List ["+ rDevice.getIP() +"]\n");
						if (remoteApps.length != 0) {
							messageBuffer.append("   Product ID\t\tProduct Name\n");
							for (int i=0; i<remoteApps.length; i++) {
								messageBuffer.append("   " + remoteApps[i].getProductID() + "\t\t" + remoteApps[i].getName() + "\n");
							}
						} else {
							messageBuffer.append("No applications installed\n");
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.GET_SERVLETS) {
						// GET_SERVLETS and GET_XLETS ask the device for one application type only.
						remoteApps = rDevice.getAppInfo(RicohJavaDeviceAppType.SERVLET);
						StringBuffer 	messageBuffer 	= new StringBuffer();
						messageBuffer.append("talmeFen -- App List ["+ rDevice.getIP() +"]\n");
						if (remoteApps.length != 0) {
							for (int i=0; i<remoteApps.length; i++) {
								remoteApps[i].print(messageBuffer);
							}
						} else {
							messageBuffer.append("No Servlets installed\n");
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.GET_XLETS) {					
						StringBuffer 	messageBuffer 	= new StringBuffer();
						remoteApps = rDevice.getAppInfo(RicohJavaDeviceAppType.XLET);
						messageBuffer.append("talmeFen -- App List ["+ rDevice.getIP() +"]\n");
						if (remoteApps.length != 0) {
							for (int i=0; i<remoteApps.length; i++) {
								remoteApps[i].print(messageBuffer);
							}
						} else {
							messageBuffer.append("No Xlets installed\n");
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.INSTALL) {
						for (int i=0; i<TalmeFen.this.azfs.length; i++) {
							display("["+ rDevice.getIP() +"] Installing: "+ TalmeFen.this.azfs[i].getProductID());
							// Installs run one after another in file order; an exception stops the
							// remaining installs on this device.
							rDevice.install(TalmeFen.this.azfs[i], TalmeFen.this.allowReboot);
						}					
					} else if (this.command == Command.INSTALL_START) {
						// Every install finishes before any start, so starting begins only once
						// all the applications are on the device.
						for (int i=0; i<TalmeFen.this.azfs.length; i++) {
							display("["+ rDevice.getIP() +"] Installing: "+ TalmeFen.this.azfs[i].getProductID());
							rDevice.install(TalmeFen.this.azfs[i], TalmeFen.this.allowReboot);
						}
						for (int i=0; i<TalmeFen.this.azfs.length; i++) {
							display("["+ rDevice.getIP() +"] Starting: "+ TalmeFen.this.azfs[i].getProductID());
							rDevice.startApplication(TalmeFen.this.azfs[i].getProductID());
						}
					} else if (this.command == Command.PRIORITY) {
						rDevice.setApplicationPriority(TalmeFen.this.pid, TalmeFen.this.set);
					} else if (this.command == Command.START) {				
						rDevice.startApplication(TalmeFen.this.pid);
					} else if (this.command == Command.START_ALL) {
						// Only inactive apps are started, and the counter tells an all-active
						// device apart from an empty one. With three apps of which one is
						// inactive, a single start is sent.
						remoteApps = rDevice.getAppInfo();
						if (remoteApps.length == 0) {
							display("["+ rDevice.getIP() +"] No applications found on device.");
						} else {
							int appsStarted = 0;
							for (int i=0; i<remoteApps.length; i++) {
								if (!remoteApps[i].isActive()) {
									String pid = remoteApps[i].getProductID();
									display("["+ rDevice.getIP() +"] Starting: "+ pid);
									rDevice.startApplication(pid);
									appsStarted++;
								}
							}
							if (appsStarted == 0) {
								display("["+ rDevice.getIP() +"] No inactive applications.");
							}							
						}
					} else if (this.command == Command.STOP) {				
						rDevice.stopApplication(TalmeFen.this.pid);
					} else if (this.command == Command.STOP_ALL) {
						// Mirror of START_ALL: only active apps are stopped, and the counter tells
						// an all-inactive device apart from an empty one.
						remoteApps = rDevice.getAppInfo();
						if (remoteApps.length == 0) {
							display("["+ rDevice.getIP() +"] No applications found on device.");
						} else {
							int appsStopped = 0;
							for (int i=0; i<remoteApps.length; i++) {
								if (remoteApps[i].isActive()) {
									String pid = remoteApps[i].getProductID();
									display("["+ rDevice.getIP() +"] Stopping: "+ pid);
									rDevice.stopApplication(pid);
									appsStopped++;
								}
							}
							if (appsStopped == 0) {
								display("["+ rDevice.getIP() +"] No active applications.");
							}
						}						
					} else if (this.command == Command.STOP_INSTALL) {
						// For each package the device is queried again, so the active check sees
						// the state left by the previous install. A running app with the same
						// product ID is stopped, then the package is installed whether or not that
						// app was present.
						String 	pid	= "";
						for (int i=0; i<TalmeFen.this.azfs.length; i++) {
							pid = TalmeFen.this.azfs[i].getProductID();
							remoteApps = rDevice.getAppInfo();
							for (int j=0; j<remoteApps.length; j++) {
								if (pid.equals(remoteApps[j].getProductID())) {
									if (remoteApps[j].isActive()) {
										display("["+ rDevice.getIP() +"] Stopping: "+ pid);
										rDevice.stopApplication(pid);
									}
									break;
								}
							}
							display("["+ rDevice.getIP() +"] Installing: "+ pid);
							rDevice.install(TalmeFen.this.azfs[i], TalmeFen.this.allowReboot);
						}					
					} else if (this.command == Command.STOP_UNINSTALL) {
						// Uninstalls only when the product ID is present; an app that is already
						// stopped is uninstalled without a stop call.
						boolean appFound = false;
						remoteApps = rDevice.getAppInfo();
						for (int i=0; i<remoteApps.length; i++) {
							if (TalmeFen.this.pid.equals(remoteApps[i].getProductID())) {
								appFound = true;
								if (remoteApps[i].isActive()) {
									display("["+ rDevice.getIP() +"] Stopping: "+ TalmeFen.this.pid);
									rDevice.stopApplication(TalmeFen.this.pid);
								}
								break;
							}
						}
						if (appFound) {
							display("["+ rDevice.getIP() +"] Uninstalling: "+ TalmeFen.this.pid);
							rDevice.uninstall(TalmeFen.this.pid, TalmeFen.this.force);
						} else {
							display("["+ rDevice.getIP() +"] App "+ TalmeFen.this.pid +" not found on device.");
						}
					} else if (this.command == Command.STOP_UNINSTALL_ALL) {
						// Works from one snapshot of the installed apps, stopping each active one
						// right before uninstalling it.
						remoteApps = rDevice.getAppInfo();
						for (int i=0; i<remoteApps.length; i++) {
							String productID = remoteApps[i].getProductID();
							if (remoteApps[i].isActive()) {
								display("["+ rDevice.getIP() +"] Stopping: "+ productID);
								rDevice.stopApplication(productID);
							}
							display("["+ rDevice.getIP() +"] Uninstalling: "+ productID);
							rDevice.uninstall(remoteApps[i].getProductID(), TalmeFen.this.force);
						}
					} else if (this.command == Command.UNINSTALL) {				
						// UNINSTALL sends the request without first checking that the app is
						// present.
						rDevice.uninstall(TalmeFen.this.pid, TalmeFen.this.force);
					} else if (this.command == Command.UNINSTALL_ALL) {
						remoteApps = rDevice.getAppInfo();
						for (int i=0; i<remoteApps.length; i++) {
							String productID = remoteApps[i].getProductID();
							display("["+ rDevice.getIP() +"] Uninstalling: "+ productID);
							rDevice.uninstall(remoteApps[i].getProductID(), TalmeFen.this.force);
						}
					} else if (this.command == Command.UPDATE_APP) {
						for (int i=0; i<TalmeFen.this.azfs.length; i++) {
							display("["+ rDevice.getIP() +"] Updating: "+ TalmeFen.this.azfs[i].getProductID());
							rDevice.update(TalmeFen.this.azfs[i], TalmeFen.this.allowReboot);
						}
					} else if (this.command == Command.GET_CVMS) {
						// Lists the repository packs the device reports as supported, sorted; the
						// device is asked only when the repository holds packs.
						CvmZipPackage[] czps = CvmZipPackage.Load(repository);
						if (czps.length != 0) {
							 CvmZipPackage[] supportedCzps = rDevice.getSupportedCvmZipPackages(czps);
							 StringBuffer 	messageBuffer 	= new StringBuffer();
							 messageBuffer.append("talmeFen -- Supported CVMs ["+ rDevice.getIP() +"]\n");
							 Arrays.sort(supportedCzps);
							 for (int c=0; c<supportedCzps.length; c++) {
								 messageBuffer.append(supportedCzps[c].getVersion() +"\n");
							 }
							 display(messageBuffer.toString());
						} else {
							 display("talmeFen: No RXOP CVM Packs loaded.");
						}						
					} else if (this.command == Command.GET_DEVICE) {
						StringBuffer 	messageBuffer 	= new StringBuffer();
						messageBuffer.append("talmeFen -- Device Info ["+ rDevice.getIP() +"]\n");
						messageBuffer.append("talmeFen -- Device CODE ["+ rDevice.getDeviceCode() +"]\n");
						// When the PnP name is non-empty it replaces the EXP and DOM names in the
						// output.
						if (!"".equals(rDevice.getPnp())) {
							messageBuffer.append("Model: "+ rDevice.getPnp() +"\n");
						} else {
							if (!"".equals(rDevice.getEXPDeviceName())) {
								messageBuffer.append("Model(EXP): "+ rDevice.getEXPDeviceName() +"\n");
							}
							if (!"".equals(rDevice.getDOMDeviceName())) {
								messageBuffer.append("Model(DOM): "+ rDevice.getDOMDeviceName() +"\n");
							}
						}
						messageBuffer.append("Type: "+ rDevice.getDeviceType() +"\n");
						messageBuffer.append("Arch: "+ rDevice.getArchType() +"\n");
						messageBuffer.append("Panel type: "+ rDevice.getPanelType() +"\n");
						messageBuffer.append("CVM version: "+ rDevice.getCVMversion() +"\n");
						messageBuffer.append("CVM custom code: "+ rDevice.getCVMCustomCode() +"\n");
						messageBuffer.append("Serial number: "+ rDevice.getSerialNumber() +"\n");
						messageBuffer.append("Destination: "+ rDevice.getDestination() +"\n");
						messageBuffer.append("Language: "+ rDevice.getLanguage() +"\n");
						messageBuffer.append("Location: "+ rDevice.getLocation() +"\n");
						messageBuffer.append("Web Service Http: "+ rDevice.getWebServiceHttp() +"\n");
						messageBuffer.append("Web Service Https: "+ rDevice.getWebServiceHttps() +"\n");
						display(messageBuffer.toString());					
					} else if (this.command == Command.GET_EXTENDED_FEATURE_FUNCTIONS) {
						// Printed with Hashtable's toString, in that table's own entry order.
						Hashtable<String, String> props = rDevice.getExtendedFeatureFunctions();
						display(props.toString());
					} else if (this.command == Command.GET_MEMORY) {
						StringBuffer 	messageBuffer 	= new StringBuffer();
						messageBuffer.append("talmeFen -- Device Info ["+ rDevice.getIP() +"]\n");
						// Units as labelled: heap settings in MB, stack settings in Kb, free and
						// total figures in bytes.
						messageBuffer.append("Heap: "+ rDevice.getHeapSizeSet() +" MB \n");
						messageBuffer.append("Heap(Max): "+ rDevice.getHeapSizeMax() +" MB \n");
						messageBuffer.append("Heap(Min): "+ rDevice.getHeapSizeMin() +" MB \n");
						messageBuffer.append("Heap(Default): "+ rDevice.getHeapSizeDefault() +" MB \n");
						messageBuffer.append("Stack: "+ rDevice.getStackSizeSet() +" Kb \n");
						messageBuffer.append("Stack(Max): "+ rDevice.getStackSizeMax() +" Kb \n");
						messageBuffer.append("Stack(Min): "+ rDevice.getStackSizeMin() +" Kb \n");
						messageBuffer.append("Stack(Default): "+ rDevice.getStackSizeDefault() +" Kb \n\n");
						messageBuffer.append("Heap(Free): "+ rDevice.getHeapSizeFree() +" bytes \n");
						messageBuffer.append("Heap(Total): "+ rDevice.getHeapSizeTotal() +" bytes \n");
						messageBuffer.append("Memory(Free): "+ rDevice.getVmSizeFree() +" bytes \n");
						messageBuffer.append("Memory(Total): "+ rDevice.getVmSizeTotal() +" bytes \n");
						display(messageBuffer.toString());
					} else if (this.command == Command.INSTALL_AP) {
						rDevice.installAP(TalmeFen.this.apPack, TalmeFen.this.pcscd);
					} else if (this.command == Command.PASSWD) {
						rDevice.changePassword(TalmeFen.this.newPassword);
					} else if (this.command == Command.REBOOT) {
						rDevice.reboot();
					} else if (this.command == Command.SET_EXTENDED_FEATURE_FUNCTIONS) {
						// Only this command parses its file with getPropertiesFromFile; the RXCONF
						// commands use Properties.load.
						Properties	props	= TalmeFen.this.getPropertiesFromFile(paramFile);
						rDevice.setExtendedFeatureFunctions(props);
					} else if (this.command == Command.SET_MEMORY) {
						rDevice.updateMemorySettings(TalmeFen.this.heapSetting, TalmeFen.this.stackSetting);				
					} else if (this.command == Command.UNINSTALL_AP) {
						rDevice.uninstallAP();
					} else if (this.command == Command.UPDATE_CVM) {
						// overwrite selects overwriteCVM, otherwise updateCVM runs; save goes to
						// either.
						if (TalmeFen.this.overwrite) {
							rDevice.overwriteCVM(TalmeFen.this.cvmPack, TalmeFen.this.save);
						} else {
							rDevice.updateCVM(TalmeFen.this.cvmPack, TalmeFen.this.save);
						}
					} else if (this.command == Command.UPDATE_WEB_SETTINGS) {
						rDevice.updateWebServiceSettings(TalmeFen.this.http, TalmeFen.this.https);
					} else {
						display("talmeFen -- Command not found.");
					}
				} else if (this.command.module == RxopModule.RXCONF) {
					// Logs in as admin with the device password, or with an empty string when none
					// was given.
					Configurator	c	= Configurator.create(this.device.getIp(), "admin", (this.device.getPwdDevice() == null ? "" : this.device.getPwdDevice()));					
					c.addObserver(this.observer);
					c.setLogLevel((TalmeFen.this.debug) ? Level.DEBUG : null);
					
					if (this.command == Command.ADD_WEB_BROWSER_NX_SHORTCUT) {
						Properties props = new Properties();
						// try-with-resources closes the file before the settings are sent.
						try (FileInputStream in = new FileInputStream(TalmeFen.this.paramFile)) { props.load(in); }
						c.addWebBrowserNxShortcut(props);
					} else if (this.command == Command.DELETE_AUTH_MSG) {
						// The local file path is the one GET_AUTH_MSG writes for this device
						// address.
						File file = new File("resources/auth-msg/"+this.device.getIp(), DISPLAY_MESSAGE_FILENAME);
						c.writeFile("sdcard-delete", DISPLAY_MESSAGE_FILENAME, file);				
					} else if (this.command == Command.GET_ADMIN_SETTINGS) {
						AdminAccountSettings as = c.getAdminAccountSettings();
						Hashtable<String, String> settings = as.current();
						// The settings are written as key:value lines to the file named on the
						// command line.
						TalmeFen.this.storeHashtable(settings, TalmeFen.this.paramFile);
					} else if (this.command == Command.GET_ADMIN_AUTH_SETTINGS) {
						AdminAuthSettings as = c.getAdminAuthSettings();
						Hashtable<String, String> settings = as.current();
						TalmeFen.this.storeHashtable(settings, TalmeFen.this.paramFile);				
					} else if (this.command == Command.GET_AP) {
						Hashtable<String, String>	props	= c.getAPSettings();
						display(props.toString());
					} else if (this.command == Command.GET_AUTH_MSG) {
						// Creates resources/auth-msg/<address> if needed, then streams the device
						// file into it, replacing any earlier copy.
						File	folder	= new File("resources/auth-msg/"+this.device.getIp());
						folder.mkdirs();
						try (FileOutputStream out = new FileOutputStream(new File(folder, DISPLAY_MESSAGE_FILENAME))) {
							c.readFile("sdcard-", DISPLAY_MESSAGE_FILENAME, out);
						}
					} else if (this.command == Command.GET_CAC_CONF) {
						// Creates resources/cac-config/<address> if needed, then streams the
						// device file into it, replacing any earlier copy.
						File	folder	= new File("resources/cac-config/"+this.device.getIp());
						folder.mkdirs();
						try (FileOutputStream out = new FileOutputStream(new File(folder, CAC_CONF_FILENAME))) {
							c.readFile("home-34089987-/certificates/conf/", CAC_CONF_FILENAME, out);
						}
					} else if (this.command == Command.GET_CONF) {
						Hashtable<String, String>	props	= c.getConfiguration(TalmeFen.this.confID);
						display(props.toString());
					} else if (this.command == Command.GET_DATE_TIME_SETTINGS) {
						DateTimeSettings dts = c.getDateTimeSettings();
						Hashtable<String, String> settings = dts.current();
						TalmeFen.this.storeHashtable(settings, TalmeFen.this.paramFile);				
					} else if (this.command == Command.GET_INTERFACE_SETTINGS) {
						InterfaceSettings is = c.getInterfaceSettings();
						Hashtable<String, String> settings = is.current();
						TalmeFen.this.storeHashtable(settings, TalmeFen.this.paramFile);				
					} else if (this.command == Command.GET_IPV4_SETTINGS) {
						IPv4Settings iPv4s = c.getIPv4Settings();
						Hashtable<String, String> settings = iPv4s.current();
						TalmeFen.this.storeHashtable(settings, TalmeFen.this.paramFile);
					} else if (this.command == Command.GET_SNMP_SETTINGS) {
						SnmpSettings ss = c.getSnmpSettings();
						Hashtable<String, String> settings = ss.current();
						TalmeFen.this.storeHashtable(settings, TalmeFen.this.paramFile);				
					} else if (this.command == Command.GET_STATUS_SETTINGS) {
						StatusSettings ss = c.getStatusSettings();
						Hashtable<String, String> settings = ss.current();
						TalmeFen.this.storeHashtable(settings, TalmeFen.this.paramFile);
					} else if (this.command == Command.GET_WEB_BROWSER_NX_SETTINGS_SPECS) {
						StringBuffer messageBuffer = new StringBuffer();
						messageBuffer.append("talmeFen -- ["+ c.getMachine() +"] -- WebBrowserNX Settings Specifications\n");
						messageBuffer.append(c.getWebBrowserNxSettingsSpecifications());
						display(messageBuffer.toString());
					} else if (this.command == Command.GET_WEB_BROWSER_NX_SHORTCUT_SPECS) {
						StringBuffer messageBuffer = new StringBuffer();
						messageBuffer.append("talmeFen -- ["+ c.getMachine() +"] -- WebBrowserNX Shortcut Specifications\n");
						messageBuffer.append(c.getWebBrowserNxShortcutSpecifications());
						display(messageBuffer.toString());
					} else if (this.command == Command.PUT_AUTH_MSG) {
						// The remote name is the local file name, which initParams has already
						// required to match DISPLAY_MESSAGE_FILENAME.
						c.writeFile("sdcard-", TalmeFen.this.paramFile.getName(), TalmeFen.this.paramFile);
					} else if (this.command == Command.PUT_CAC_CONF) {
						c.writeFile("home-34089987-/certificates/conf/", TalmeFen.this.paramFile.getName(), TalmeFen.this.paramFile);
					} else if (this.command == Command.READ_CONF_FILE) {
						// The local file's own name is used as the remote file name and confID as
						// the location; the local file is created or truncated before the read.
						try (FileOutputStream out = new FileOutputStream(TalmeFen.this.paramFile)) {
							c.readFile(TalmeFen.this.confID, TalmeFen.this.paramFile.getName(), out);
						}
					} else if (this.command == Command.REMOVE_WEB_BROWSER_NX_SHORTCUT) {
						Properties props = new Properties();
						try (FileInputStream in = new FileInputStream(TalmeFen.this.paramFile)) { props.load(in); }
						c.removeWebBrowserNxShortcut(props);
					} else if (this.command == Command.SET_ADMIN_AUTH_SETTINGS) {
						Properties props = new Properties();
						try (FileInputStream in = new FileInputStream(TalmeFen.this.paramFile)) { props.load(in); }
						AdminAuthSettings as = c.getAdminAuthSettings();
						as.apply(props);				
					} else if (this.command == Command.SET_AP) {
						Properties props = new Properties();
						// both enables panel-service and pcscd, panel and pcscd each enable only
						// that service, and none disables both.
						if (AP_OPTION_BOTH.equals(TalmeFen.this.apOption)) {
							props.put("panel-service", "enable");
							props.put("pcscd", "enable");
						} else if (AP_OPTION_PANEL.equals(TalmeFen.this.apOption)) {
							props.put("panel-service", "enable");
							props.put("pcscd", "disable");
						} else if (AP_OPTION_PCSCD.equals(TalmeFen.this.apOption)) {
							props.put("panel-service", "disable");
							props.put("pcscd", "enable");
						} else if (AP_OPTION_NONE.equals(TalmeFen.this.apOption)) {
							props.put("panel-service", "disable");
							props.put("pcscd", "disable");
						}
						c.setAPSettings(props);
					} else if (this.command == Command.SET_CONF) {
						Properties props = new Properties();
						try (FileInputStream in = new FileInputStream(TalmeFen.this.paramFile)) { props.load(in); }
						c.setConfiguration(TalmeFen.this.confID, props);				
					} else if (this.command == Command.SET_IPV4_SETTINGS) {
						Properties props = new Properties();
						try (FileInputStream in = new FileInputStream(TalmeFen.this.paramFile)) { props.load(in); }
						IPv4Settings ipv4s = c.getIPv4Settings();
						ipv4s.apply(props);				
					} else if (this.command == Command.SET_SNMP_SETTINGS) {
						Properties props = new Properties();
						try (FileInputStream in = new FileInputStream(TalmeFen.this.paramFile)) { props.load(in); }
						SnmpSettings ss = c.getSnmpSettings();
						// The current communities are read from the device and passed back
						// together with the new properties.
						ss.apply(props, ss.communities());				
					} else if (this.command == Command.SET_WEB_BROWSER_NX_SETTINGS) {
						Properties props = new Properties();
						try (FileInputStream in = new FileInputStream(TalmeFen.this.paramFile)) { props.load(in); }
						c.setWebBrowserNxSettings(props);
					} else if (this.command == Command.WRITE_CONF_FILE) {
						// Uploads the local file under its own name to the location given by
						// confID.
						c.writeFile(TalmeFen.this.confID, TalmeFen.this.paramFile.getName(), TalmeFen.this.paramFile);
					} else {
						display("talmeFen -- Command not found.");				
					}
				} else if (this.command.module == RxopModule.RXFW) {
					// The firmware library takes only the device password, or an empty string when
					// none was given.
					RicohFwDevice fd = RicohFwDevice.CreateDevice(this.device.getIp(), (this.device.getPwdDevice() == null ? "" : this.device.getPwdDevice()));
					fd.addObserver(this.observer);
					fd.setLogLevel((TalmeFen.this.debug) ? Level.DEBUG : null);
					if (this.command == Command.GET_FW) {
						RicohDeviceFirmware[] fws = fd.getFirmwareInfo();
						StringBuffer messageBuffer = new StringBuffer();
						messageBuffer.append("talmeFen -- Fw List ["+ fd.getIP() +"]\n");
						if (fws.length != 0) {
							for (int i=0; i<fws.length; i++) {
								fws[i].print(messageBuffer);
							}
						} else {
							messageBuffer.append("No firmwares found.\n");
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.UPDATE_FW) {
						// Requires an exact part-number match among repository firmwares, unlike
						// LIST_FW's substring search; no match only prints a message and does not
						// call fail.
						FirmwareFile[] fws = FirmwareFile.Load(TalmeFen.this.repository);
						FirmwareFile target = null;
						for (int i=0; i<fws.length; i++) {
							if (fws[i].getPartNumber().equals(TalmeFen.this.partNumber)) {
								target = fws[i];
								break;
							}
						}
						if (target != null) {
							fd.updateFirmware(target);
						} else {
							display("talmeFen -- Firmware "+ TalmeFen.this.partNumber +" not found.");
						}
					} else {
						display("talmeFen -- Command not found.");
					}
				} else if (this.command.module == RxopModule.RXSP) {
					// SPManager takes only the address; the ACL travels with each request.
					SPManager spManager = SPManager.create(this.device.getIp());
					spManager.addObserver(this.observer);
					spManager.setLogLevel((TalmeFen.this.debug) ? Level.DEBUG : null);
					if (this.command == Command.GET_SP) {
						List<SPValue> values = spManager.getSPData(TalmeFen.this.acl, TalmeFen.this.spList);
						StringBuffer messageBuffer = new StringBuffer();
						SPValue spValue	 = null;
						messageBuffer.append("talmeFen -- Get SP ["+ spManager.getIP() +"]\n");
						// Each value prints either its value and display string or its exception;
						// a failed entry here does not call fail.
						for (int i = 0; i < values.size(); i++) {
							spValue = values.get(i);
							if (spValue.isSuccess()) {
								messageBuffer.append("SP["+ i +"]: "+ spValue.getServiceProgram().getName() +" -> "+ spValue.toString() +":"+ spValue.toDisplayString()+"\n");
							} else {
								messageBuffer.append("SP["+ i +"]: "+ spValue.getServiceProgram().getName() +" -> "+ spValue.getException().toString() +"\n");
							}
						}
						display(messageBuffer.toString());
					} else if (this.command == Command.SET_SP) {
						// Reads the current value first, because setValue works on the value
						// object returned for that SP. spList holds one entry, so index 0 is the
						// only result. The new text is converted into that object, its bytes are
						// sent, and the write result is checked the same way.
						List<SPValue> values = spManager.getSPData(TalmeFen.this.acl, TalmeFen.this.spList);
						SPValue value = values.get(0);
						if (!value.isSuccess()) {
							display("SP: "+ value.getServiceProgram().getName() +" -> "+ value.getException().toString()+"\n");
							fail("SP: "+ value.getServiceProgram().getName() +" -> "+ value.getException().toString());
							// Returning here still runs the finally block, so the latch is counted
							// down.
							return;
						}
						value.setValue(TalmeFen.this.spValue);
						Hashtable<ServiceProgram,ByteArray> newSpValue = new Hashtable<ServiceProgram,ByteArray>();
						newSpValue.put(value.getServiceProgram(), value.getByteArray());
						values = spManager.setSPData(TalmeFen.this.acl, newSpValue);
						value = values.get(0);
						if (!value.isSuccess()) {
							display("SP: "+ value.getServiceProgram().getName() +" -> "+ value.getException().toString()+"\n");
							fail("SP: "+ value.getServiceProgram().getName() +" -> "+ value.getException().toString());
						}						
					} else {
						display("talmeFen -- Command not found.");
					}	
				} else {
					display("talmeFen -- Command not found.");
				}
			} catch (RxopDebugException rde) {
				ArrayList<RicohJavaDeviceAppActivationResult>	results	= rde.getResults();
				StringBuffer 	messageBuffer 					= new StringBuffer();
				messageBuffer.append("RxopException: ");
				messageBuffer.append("["+ rde.getIp() +"]\n");
				RicohJavaDeviceAppActivationResult result = null;
				for (int r=0; r<results.size(); r++) {
					result = results.get(r);
					messageBuffer.append(" -- result["+ r +"] -- \n");
					messageBuffer.append("ID: "+ result.getId() +"\n");
					messageBuffer.append("Updated: "+ result.getUpdated() +"\n");
					messageBuffer.append("Title: "+ result.getTitle() +"\n");
					messageBuffer.append("Summary: "+ result.getSummary() +"\n");
				}					
				display(messageBuffer.toString());
			} catch (RxopException re) {
				StringBuffer 	messageBuffer 					= new StringBuffer();
				messageBuffer.append("RxopException: ");
				messageBuffer.append("["+ re.getIp() +"] ");
				messageBuffer.append(re.getMessage());
				display(messageBuffer.toString());
				re.printStackTrace();
				fail(messageBuffer.toString());
			} catch (IOException ioe) {
				ioe.printStackTrace();
				fail("IOException", ioe);
			} catch (FirmwareDeviceException fde) {
				fde.printStackTrace();
				fail("FirmwareDeviceException", fde);
			} catch (FirmwareFileException ffe) {
				ffe.printStackTrace();
				fail("FirmwareFileException", ffe);
			} catch (CvmZipPackageException czpe) {
				czpe.printStackTrace();
				fail("CvmZipPackageException", czpe);
			} finally {
				this.latch.countDown();
			}
		}
	}
	
	/**
	 * Writes each entry as key:value on its own line, replacing the file's contents; line order
	 * follows Hashtable enumeration. For example, an entry with key dhcp and value on becomes the
	 * line dhcp:on.
	 */
	private void storeHashtable(Hashtable<String, String> table, File file) throws IOException {
		PrintWriter pw = new PrintWriter(file);
		Enumeration<String> keys = table.keys();
		String key = "";
		String line = "";
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			line = key + ":" + table.get(key) + "\n";
			pw.print(line);
		}
		pw.flush();
		pw.close();
	}
	
	/**
	 * Parses one key and value per line, split at the first = or, when the line has none, at the
	 * first colon, with both sides trimmed. Every line must yield a non-empty key and value, so a
	 * blank line throws IllegalArgumentException. For example, "a = 1" gives a→1, while "url:
	 * host=x" splits at = into the key "url: host" and the value "x".
	 */
	private Properties getPropertiesFromFile(File settingsFile){
		 Properties props = new Properties();
		 FileInputStream fis = null;
		 try{			 
		     fis = new FileInputStream(settingsFile);
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 }				
	     BufferedReader br = new BufferedReader(new InputStreamReader(fis));
	     String line = null;
	     String key = null;
	     String value = null;
	     try {
			while ((line = br.readLine()) != null) {
				if (line.contains("=")){
					 key = line.substring(0, line.indexOf("=")).trim();
					 value = line.substring(line.indexOf("=") + 1).trim();
				 } else if (line.contains(":")){
					 key = line.substring(0, line.indexOf(":")).trim();
					 value = line.substring(line.indexOf(":") + 1).trim();
				 } else {
					 throw new IllegalArgumentException("Properties SETTINGS_FILE configuration error.");
				 }
				if (key.isEmpty() || value.isEmpty()) {
					throw new IllegalArgumentException("Properties SETTINGS_FILE configuration error.");
				}
				// A repeated key keeps the last value read.
				props.put(key, value);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Properties SETTINGS_FILE configuration error.");
		}
	     try {
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	     return props;
	}
	
	/**
	 * Runs with no log writer and no fallback trust store path, then prints the elapsed time. The
	 * listed checked exceptions are printed; an IllegalArgumentException from bad arguments
	 * propagates out of main, and no duration is printed.
	 */
	public static void main(String[] args) {
		try {
			final long start = System.currentTimeMillis();
			new TalmeFen(args, "", null);
			printDuration(System.currentTimeMillis() - start);
		} catch (APZipPackageException e) {
			e.printStackTrace();
		} catch (CvmZipPackageException e) {
			e.printStackTrace();
		} catch (FirmwareFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AppZipFileException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (RxopException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Formats milliseconds as seconds with three decimals, padding the remainder with leading
	 * zeros: 65432 gives 65.432s and 5 gives 0.005s.
	 */
	private static void printDuration(final long duration) {
		String durationInSeconds = "";
		String fractionOfSecond = Long.toString(duration % 1000);
		// Without padding, 5 ms would print as 0.5s.
		while (fractionOfSecond.length() < 3) {
			fractionOfSecond = "0" + fractionOfSecond;
		}
		durationInSeconds += (duration / 1000) + "." + fractionOfSecond + "s";
		println("Duration: " + durationInSeconds);
	}
        
	/**
	 * Prefixes the message with [TalmeFen] and writes it to the log writer and to standard output.
	 * When the writer is null, as main passes it, the call throws NullPointerException, and the
	 * catch prints an error line before the normal output line.
	 */
	private static void println(String msg) {
		final String message = "[TalmeFen]" + msg;
		try {
			logger.println(message);
		} catch (final Exception ex) {
			System.out.println("[TalmeFen]Error logging " + ex.getMessage() + " message " + message);
		}
		System.out.println(message);
	}	
}
