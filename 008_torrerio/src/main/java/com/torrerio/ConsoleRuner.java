/*
 * Dispatches console switches to license actions: a static table maps each switch string,
 * including short aliases and debug variants, to an IRuner that calls one private static handler.
 * The same static initializer uses ServiceLoader to pick the Runner whose getImplName is "HASP"
 * when os.arch is x86, x86_64 or amd64. Most handlers delegate to that shared g_HaspRunner and do
 * nothing when it is null. Handlers read input with readfile, write results with writefile and
 * report outcomes on standard output, and run is the single entry point.
 */
package com.torrerio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.ServiceLoader;

class ConsoleRuner {
	/**
	 * Keyed by the exact, case-sensitive switch text; several keys share one handler, and the
	 * boolean argument separates the debug variants from the plain ones.
	 */
	private static HashMap<String, IRuner> g_switchRuner = new HashMap<>();
	/**
	 * Minimum width used to pad the card ID column in cardid.
	 */
	private static int Segment3Length = 8;

	static {
		// update license
		g_switchRuner.put("-update", new IRuner() {
			@Override
			public void Run(String[] args) {
				update(args, false);
			}
		});

		g_switchRuner.put("-updatedebug", new IRuner() {
			@Override
			public void Run(String[] args) {
				update(args, true);
			}
		});

		g_switchRuner.put("-u", new IRuner() {
			@Override
			public void Run(String[] args) {
				update(args, false);
			}
		});

		// get license status
		g_switchRuner.put("-status", new IRuner() {
			@Override
			public void Run(String[] args) {
				licenseStatus(false);
			}
		});

		g_switchRuner.put("-statusdebug", new IRuner() {
			@Override
			public void Run(String[] args) {
				licenseStatus(true);
			}
		});

		g_switchRuner.put("-s", new IRuner() {
			@Override
			public void Run(String[] args) {
				licenseStatus(false);
			}
		});

		g_switchRuner.put("-ps", new IRuner() {
			@Override
			public void Run(String[] args) {
				productStatus(false);
			}
		});

		// create c2v file
		g_switchRuner.put("-create", new IRuner() {
			@Override
			public void Run(String[] args) {
				createC2VFile(args, false);
			}
		});

		g_switchRuner.put("-updatec2v", new IRuner() {
			@Override
			public void Run(String[] args) {
				updateC2VFile(args, false);
			}
		});

		g_switchRuner.put("-createdebug", new IRuner() {
			@Override
			public void Run(String[] args) {
				createC2VFile(args, true);
			}
		});

		g_switchRuner.put("-c", new IRuner() {
			@Override
			public void Run(String[] args) {
				createC2VFile(args, false);
			}
		});

		// show help
		g_switchRuner.put("-help", new IRuner() {
			@Override
			public void Run(String[] args) {
				showHelp(args);
			}
		});

		g_switchRuner.put("-?", new IRuner() {
			@Override
			public void Run(String[] args) {
				showHelp(args);
			}
		});

		// show error massage
		g_switchRuner.put("-debug", new IRuner() {
			@Override
			public void Run(String[] args) {
				debug(args);
			}
		});

		g_switchRuner.put("-debuglic", new IRuner() {
			@Override
			public void Run(String[] args) {
				debugLic(args);
			}
		});

		// show error massage by certain 9d file
		g_switchRuner.put("-specifydebug", new IRuner() {
			@Override
			public void Run(String[] args) {
				specifyDebug(args);
			}
		});

		// create report file
		g_switchRuner.put("-report", new IRuner() {
			@Override
			public void Run(String[] args) {
				reportTrailInfo(args, false);
			}
		});

		g_switchRuner.put("-reportdebug", new IRuner() {
			@Override
			public void Run(String[] args) {
				reportTrailInfo(args, true);
			}
		});

		g_switchRuner.put("-r", new IRuner() {
			@Override
			public void Run(String[] args) {
				reportTrailInfo(args, false);
			}
		});

		// debug all features
		g_switchRuner.put("-debugall", new IRuner() {
			@Override
			public void Run(String[] args) {
				debugAll(args);
			}
		});

		// create id file
		g_switchRuner.put("-id", new IRuner() {
			@Override
			public void Run(String[] args) {
				createIDfile(args);
			}
		});
		// Create r2h file
		g_switchRuner.put("-canceldetach", new IRuner() {
			@Override
			public void Run(String[] args) {
				creater2hfile(args);
			}
		});
		g_switchRuner.put("-cd", new IRuner() {
			@Override
			public void Run(String[] args) {
				creater2hfile(args);
			}
		});
		// create info file
		g_switchRuner.put("-infofile", new IRuner() {
			@Override
			public void Run(String[] args) {
				createinfofile(args);
			}
		});

		// create h2r file
		g_switchRuner.put("-detach", new IRuner() {
			@Override
			public void Run(String[] args) {
				detach(args);
			}
		});
		// print card ids
		g_switchRuner.put("-cardid", new IRuner() {
			@Override
			public void Run(String[] args) {
				cardid(args);
			}
		});
		// load the available Runner implementations
		ServiceLoader<Runner> serviceLoader = ServiceLoader.load(Runner.class);
		Iterator<Runner> it = serviceLoader.iterator();
		// If several providers report "HASP" on a supported architecture, the last one found wins;
		// on any other architecture g_HaspRunner stays null and the runner-backed switches fall
		// silent.
		while (it != null && it.hasNext()) {
			Runner licenseInstance = it.next();
			String implName =licenseInstance.getImplName();
			if (implName.equals("HASP")) {
				//support x86_64 and x86 architecture
				String arch = System.getProperty("os.arch");
				if((arch.equals("x86") || arch.equals("x86_64") || arch.equals("amd64"))){
					g_HaspRunner = licenseInstance;
				}
			}
		}
	}

	/**
	 * Declared after the static block but with no initializer, so the value assigned inside the
	 * block is kept once class initialization finishes.
	 */
	private static Runner g_HaspRunner;

	/**
	 * task is the switch and args is the whole argument array, so handlers read their parameters
	 * from args[1] onward; an unknown switch falls back to the help handler, which then reports
	 * args[0] as unsupported.
	 */
	public static void run(String task, String[] args) {
		IRuner runer = g_switchRuner.get(task);
		if (runer == null) {
			runer = g_switchRuner.get("-help");
		}
		runer.Run(args);
	}

	/**
	 * print help manual
	 */
	private static void showHelp(String[] args) {
		// Prints the unsupported message whenever args[0] is non-empty, which includes an
		// unrecognised switch redirected here by run; an empty args array skips it.
		if (args.length > 0 && args[0].length() > 0) {
			System.out.println(String.format("the command does not support %s. ", args[0]));
			System.out.println("see also:");
		}
		System.out.println(loadString("cmdtip"));
		System.out.println("-status(-s) \t\t\t Check current license status");
		System.out.println("-update(-u) updatefile \t\t Update/Attach License ");
		System.out.println("-report \t\t\t Create Report file to product license ");
		System.out.println("-create(-c) newc2vfile \t\t " + loadString("createc2v"));
		System.out.println("-updatec2v newc2vfile \t\t Create UpdateC2V file to product license");
		System.out.println("-id idfile \t\t\t Create ID file to product license");
		System.out.println("-infofile infofile \t\t Create product license infofile");
		System.out.println("-canceldetach(-cd) KeyID canceldetachfile  \t\t Create r2h file to product license");
		System.out.println("-detach  daycount productid idfile h2rfile \t\t Create h2r file to product license");
		System.out.println("-debug featureID \t\t debug connect feature");
		System.out.println("-specifydebug specifyfile \t verify feature");
		System.out.println("-cardid \t\t\t get cardid");
		System.out.println("-debugall \t\t\t debug all features");
		System.out.println("-help(-?) \t\t\t " + loadString("help"));
	}

	/**
	 * Expects exactly five arguments: the switch, a day count, a product ID, the recipient ID file
	 * path and the output h2r path.
	 */
	private static void detach(String[] args) {
		if (g_HaspRunner != null) {
			if (args.length == 5) {
				int dayCount = Integer.valueOf(args[1]);
				// Converts days to seconds, e.g. 7 days gives 7 * 86400 = 604800; day counts above
				// 24855 overflow int.
				int duration = dayCount * 24 * 60 * 60;
				String productID = args[2];
				String recipient = readfile(args[3]);
				String path = args[4];
				String[] result = g_HaspRunner.detach(duration, productID, recipient);
				// Runner results are arrays where result[0] is a numeric status string, "0"
				// meaning success, and result[1] holds the payload text; a non-numeric status
				// would make parseInt throw.
				if (!result[0].equals("0")) {
					System.out.println("Export h2r file Failed! Error code:"
							+ License.getErrorMessage(Integer.parseInt(result[0])));
				} else {
					writefile(path, result[1]);
					System.out.println("Create h2r file successful! You can find it here: " + path);
				}
			} else {
				System.out.println("args.length=" + args.length
						+ ",Create h2r file need dayCount、ProductID、idfile and h2rfile ! ");
			}
		}
	}

	/**
	 * Update license
	 */
	private static void update(String[] args, boolean isDebug) {
		// args[1] is the license file: a name ending in .lic9d in any letter case is saved through
		// LicenseFileServiceImpl, and any other file is read as text and passed to the runner.
		if (args.length > 1) {
			String path = args[1];
			if (path.toUpperCase().endsWith(".LIC9D")) {
				LicenseFileServiceImpl.SaveLicFile(path);
				System.out.println("Update LIC9D file successful!");
			} else {
				if (g_HaspRunner != null) {
					String info = readfile(args[1]);
					String[] result = g_HaspRunner.update(info);
					if (!result[0].equals("0")) {
						System.out.println(
								"Update Failed! Error code:" + License.getErrorMessage(Integer.parseInt(result[0])));
					} else {
						System.out.println("Update Hasp file successful!");
					}
				} else {
					System.out.println("Update Hasp file fail!");
				}
			}
		} else {
			System.out.println("Update need v2c、h2r、lic9d or lic file!");
		}
	}

	/**
	 * print product status
	 */
	private static void productStatus(boolean isDebug) {
		// Without a runner the status switches print nothing at all.
		if (g_HaspRunner != null) {
			g_HaspRunner.productStatus(isDebug);
		}
	}

	/**
	 * print license status
	 */
	private static void licenseStatus(boolean isDebug) {
		if (g_HaspRunner != null) {
			g_HaspRunner.licenseStatus(isDebug);
		}
	}

	private static void creater2hfile(String[] args) {
		// Needs exactly the switch, a KeyID and an output path; with the right count but no runner
		// nothing is printed.
		if (args.length == 3) {
			if (g_HaspRunner != null) {
				String[] result = g_HaspRunner.getR2H(args[1]);
				String path = args[2];
				if (!result[0].equals("0")) {
					System.out.println("Export r2h file Failed! Error code:"
							+ License.getErrorMessage(Integer.parseInt(result[0])));
				} else {
					writefile(path, result[1]);
					System.out.println("Create r2h file successful! You can find it here: " + path);
				}
			}
		} else {
			System.out.println("Create r2h file need new file path and KeyID!");
		}

	}

	/**
	 * create id file
	 */
	private static void createIDfile(String[] args) {
		if (g_HaspRunner != null) {
			if (args.length > 1) {
				String[] result = g_HaspRunner.getID();
				String path = args[1];
				if (!result[0].equals("0")) {
					System.out.println("Export id file Failed! Error code:"
							+ License.getErrorMessage(Integer.parseInt(result[0])));
				} else if (result[1].indexOf("SL-AdminMode") < 0) {
					System.out.println("hasp service error,please restart hasp service!");
				} else {
					writefile(path, result[1]);
					System.out.println("Create ID file successful! You can find it here: " + path);
				}
			} else {
				System.out.println("Create ID file need new file path!");
			}
		}
	}

	/**
	 * create info file
	 */
	private static void createinfofile(String[] args) {
		if (g_HaspRunner != null) {
			g_HaspRunner.createinfofile(args);
		}
	}

	/**
	 * create update c2v file
	 */
	private static void updateC2VFile(String[] args, boolean isDebug) {
		if (g_HaspRunner != null) {
			g_HaspRunner.updateC2VFile(args, isDebug);
		}
	}

	/**
	 * create c2v file
	 */
	private static void createC2VFile(String[] args, boolean isDebug) {
		// The argument count is checked before the runner, so a missing path is reported even when
		// no runner was loaded.
		if (args.length > 1) {
			if (g_HaspRunner != null) {
				String[] result = g_HaspRunner.getC2V();
				String path = args[1];
				if (!result[0].equals("0")) {
					System.out.println("Export c2v file Failed! Error code:"
							+ License.getErrorMessage(Integer.parseInt(result[0])));
				} else {
					writefile(path, result[1]);
					System.out.println(loadString("createc2vok") + path);
				}
			}
		} else {
			System.out.println(loadString("createc2vfail"));
		}
	}

	/**
	 * Looks up a message in the license_resources bundle for the default locale; any failure, such
	 * as a missing bundle or key, returns the key itself so the printed text is never null.
	 */
	private static String loadString(String key) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("license_resources");
			return bundle.getString(key);
		} catch (Exception ex) {
			return key;
		}
	}

	/**
	 * print error massage by certain feature
	 */
	private static void debug(String[] args) {
		if (args.length > 1) {
			String feature = args[1];
			// A non-numeric feature ID throws NumberFormatException, which propagates out of run.
			int featureID = Integer.parseInt(feature);
			// The global debug flag is set before the License is constructed and stays set
			// afterwards.
			License.g_debug = true;
			License license = new License();
			int code = license.connect(featureID);
			System.out.println("Connect featureID: " + feature);
			System.out.println(code);
			System.out.println();
		}
	}

	/**
	 * print error massage by certain feature and lic
	 */
	private static void debugLic(String[] args) {
		if (args.length > 1) {
			String feature = args[1];
			int featureID = Integer.parseInt(feature);
			License.g_debug = true;
			License license = new License();
			int code = license.connectLic(featureID);
			System.out.println("Connect featureID: " + feature);
			System.out.println(code);
			System.out.println();
		}
	}

	/**
	 * Show error massage by specify 9d file
	 */
	private static void specifyDebug(String[] args) {
		if (args.length > 1) {
			String filePath = args[1];
			// The path is set on License before the instance is created and before the feature
			// list is read.
			License.setSpecifyLicenseFilePath(filePath);
			License.g_debug = true;
			License license = new License();
			List<Integer> featureList = license.getAllFeatureID();
			for (int i = 0; i < featureList.size(); i++) {
				// only the first connection prints debug output
				if (i > 0) {
					License.g_debug = false;
				}
				int result = license.connect(featureList.get(i));
				// Maps the numeric feature ID to its ProductType name for the printed line.
				String product = ProductType.getNameByValue(ProductType.class, featureList.get(i));
				System.out.println("Connect featureName: " + product + " result is " + result);
			}
		} else {
			System.out.println("args.length=" + args.length + ", Verify feature need specifyfile!");
		}

	}

	private static void reportTrailInfo(String[] args, boolean isDebug) {
		File file = null;
		// Stays empty when the local host cannot be resolved, which yields a file named ".report".
		String hostName = "";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException et) {
			if (isDebug) {
				et.printStackTrace();
			}
		}
		// With exactly one parameter it is either a directory, where <hostname>.report is created,
		// or the report path itself; any other argument count writes <hostname>.report in the
		// working directory.
		if (args.length == 2) {
			file = new File(args[1]);
			if (file.isDirectory()) {
				file = new File(args[1] + "/" + hostName + ".report");
			}
		} else {
			file = new File(hostName + ".report");
		}
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream truncates an existing report, so each run replaces the previous
			// file.
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
			// The header and license_manager section are fixed text; only the server name and the
			// products section come from this machine.
			String context = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<admin_response>\r\n<license_manager>\r\n<version>15.0.1.36539</version>\r\n<servername>";
			outputStreamWriter.write(context);
			outputStreamWriter.write(hostName);
			context = "</servername>\r\n<vmtext></vmtext>\r\n<has_ipv4>1</has_ipv4>\r\n<has_ipv6>1</has_ipv6>\r\n<serverruntime>0 days 0 hours 0 minutes</serverruntime>\r\n<uptime>45351</uptime>\r\n<templatedirs>csv</templatedirs>\r\n<templatedirs>en</templatedirs>\r\n<templatedirs>sample</templatedirs>\r\n<logincount>0</logincount>\r\n<loginpeak>10</loginpeak>\r\n<sessioncount>0</sessioncount>\r\n<sessionpeak>0</sessionpeak>\r\n<loginrequestcount>779</loginrequestcount>\r\n<localrequestcount>2</localrequestcount>\r\n<remoterequestcount>11617</remoterequestcount>\r\n<requestcount>11619</requestcount>\r\n<readcount>23867458</readcount>\r\n<writecount>555305124</writecount>\r\n<keyerrors>0</keyerrors>\r\n<transporterrors>4</transporterrors>\r\n<clientthreads>1</clientthreads>\r\n<peakclientthreads>5</peakclientthreads>\r\n</license_manager>\r\n<admin_status>\r\n<code>0</code>\r\n<text>SNTL_ADMIN_STATUS_OK</text>\r\n</admin_status>\r\n<products>";
			outputStreamWriter.write(context);
			// Without a runner the products element is written empty.
			if (g_HaspRunner != null) {
				outputStreamWriter.write(g_HaspRunner.reportTrailInfo(args, isDebug));
			}
			outputStreamWriter.write("</products>\r\n</admin_response>");
			outputStreamWriter.flush();
			outputStreamWriter.close();
			fileOutputStream.close();
			System.out.println("Create Report file successful! You can find it here: " + file.getAbsoluteFile());
		} catch (UnsatisfiedLinkError error) {
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
				String context = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<admin_response>\r\n<license_manager>\r\n<servername>";
				outputStreamWriter.write(context);
				outputStreamWriter.write(hostName);
				outputStreamWriter.write("</servername>\r\n</license_manager>\r\n</admin_response>");
				outputStreamWriter.flush();
				outputStreamWriter.close();
				fileOutputStream.close();
				System.out.println("Create Report file successful. You can find it here: " + file.getAbsoluteFile());
			} catch (Exception e) {
				if (isDebug) {
					e.printStackTrace();
				}
			}
			if (isDebug) {
				error.printStackTrace();
			}
		} catch (Exception e) {
			// Other failures, such as an unwritable path, are swallowed and only traced in debug
			// mode.
			if (isDebug) {
				e.printStackTrace();
			}
		}

	}

	private static void debugAll(String[] args) {
		License.g_debug = true;
		// Each listed feature ID is probed in turn with a fresh License that is disposed before
		// its result is printed.
		int[] Models = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
				27, 28, 29, 30, 31, 501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512, 513, 1000, 1001, 1002,
				1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010 };
		for (int i = 0; i < Models.length; i++) {
			License license = new License();
			int result = license.connect(Models[i]);
			license.dispose();
			System.out.println("Connect featureID: " + Models[i] + " result is " + result);
		}
	}

	/**
	 * get cardid
	 */
	private static void cardid(String[] args) {
		// The two lists are read with the same index, so they must be in matching order and the
		// number list at least as long as the MAC list.
		List<String> maclist = License.getMacList();
		List<Long> macNumlist = License.getMACNumList();
		System.out.println(String.format("%s\t%s\t%s", addSpaceToString("[ID]", 4), addSpaceToString("[MAC]", 20),
				addSpaceToString("[CardID]", Segment3Length)));
		for (int i = 0; i < maclist.size(); i++) {
			System.out.println(String.format("%s\t%s\t%s", addSpaceToString(String.valueOf(i), 4),
					addSpaceToString(maclist.get(i), 20),
					addSpaceToString(Long.toHexString(macNumlist.get(i)).toUpperCase(), Segment3Length)));
		}

	}

	private static String addSpaceToString(String value, int count) {
		// Pads until the byte length exceeds count, so the result is at least count + 1 bytes,
		// e.g. "[ID]" (4 bytes) with count 4 becomes "[ID] "; bytes use the platform charset, so
		// multibyte text receives less padding.
		while (value.getBytes().length <= count) {
			value += " ";
		}
		return value;
	}

	/**
	 * Lines are concatenated without separators, so line breaks are dropped; a missing file yields
	 * an empty string after a printed stack trace.
	 */
	private static String readfile(String path) {
		String context = "";
		File file = new File(path);
		// scan file
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String tempString = "";
		// 一次读入一行，直到读入null为文件结束
		try {
			if (reader != null) {
				while ((tempString = reader.readLine()) != null) {
					context = context + tempString;
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return context;
	}

	private static void writefile(String path, String info) {
		try {
			File file = new File(path);
			// Deleting first keeps a longer old file from leaving trailing bytes, since
			// RandomAccessFile opens without truncating.
			if (file.exists()) {
				file.delete();
			}
			RandomAccessFile f = new RandomAccessFile(path, "rw");
			// The text is encoded with the platform default charset.
			f.write(info.getBytes());
			f.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
