/*
 * Runs a MIDlet-style lifecycle on FakeMIDlet. The first startApp builds the display, a
 * LoadingCanvas, the image cache and the HomeScreen once, and any later startApp after pauseApp
 * puts a screen back on the display. The class also holds static label tables for menus, dialogs,
 * settings, bookmarks, files, downloads and startup, and resString reads them as one continuous
 * list. The static instance and homeScreen fields make the running client reachable without a
 * reference. staticClinitSuperClone re-runs the static setup and rebuilds every table, while
 * staticSuperCleaningRoutine clears the two static references.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class WebClient extends FakeMIDlet
{
	/**
	 * Cleared by staticSuperCleaningRoutine; staticClinitSuperClone does not touch it.
	 */
	public static WebClient instance;
	/**
	 * Null until the first startApp fetches it; the catch fallback and the resume branch both
	 * switch screens through it.
	 */
	public FakeDisplay display;
	/**
	 * Set by pauseApp and cleared at the end of every startApp; while true, startApp restores a
	 * screen instead of leaving the display as it is.
	 */
	private boolean paused;
	/**
	 * Cleared before the setup try block, so setup runs at most once, even when it throws part
	 * way.
	 */
	private boolean needsInit = true;
	/**
	 * When true, resuming after a pause keeps the current screen, or the home screen, instead of
	 * bringing back browserView.
	 */
	public boolean menuOnly = false;
	
	/**
	 * Takes the ImageCache.isEnabled result during the first start and becomes the flag passed to
	 * HomeScreen.show.
	 */
	public boolean ready = false;
	
	
	/**
	 * Static, so it can be reached without an instance. It is null until startApp builds it, and
	 * the static initializer and both static routines reset it to null.
	 */
	public static HomeScreen homeScreen;
	/**
	 * Null until the first start creates it; the resume logic treats null here the same way as
	 * menuOnly.
	 */
	public LoadingCanvas browserView;
	
	/**
	 * Calls MultiME.classLoaded with the class name and clears homeScreen; staticClinitSuperClone
	 * repeats these two steps.
	 */
	static
	{
		MultiME.classLoaded("WebClient");
		homeScreen = null;
	}
	
	/**
	 * Each construction overwrites the static instance, so it always points at the most recently
	 * created client.
	 */
	public WebClient()
	{
		instance = this;
	}
	/**
	 * Called on every start or resume. Only the first call builds the screens, and any call that
	 * follows pauseApp puts a screen back on the display.
	 */
	protected void startApp()
	{
		if(needsInit)
		{
			needsInit = false;
			try
			{ 
				display = FakeDisplay.getDisplay(this);
				browserView = new LoadingCanvas(this);
				ImageCache.init(this);
				// Chained assignment: slowLoad and ready both get the cache's answer for
				// HomeScreen.loadOnStart. For example, a true result makes fallbackShown false
				// below, adds the 500 ms pause, and calls HomeScreen.show(true).
				browserView.slowLoad = ready = ImageCache.isEnabled(HomeScreen.loadOnStart);
				
				browserView.fallbackShown = !browserView.slowLoad;
				// Runs only after slowLoad and fallbackShown have their final values.
				browserView.setScreenState(1);
				try
				{
					// Sleeps only when slowLoad is true. An interrupted sleep is swallowed and
					// startup carries on.
					if (!browserView.fallbackShown)
						Thread.sleep(500);
				}
				catch (Exception e)
				{
				}
				// Read after the sleep; at this point it always equals slowLoad.
				boolean loadStartPage = ready;				
				// Built only after the loading canvas and the image cache are set up, then shown
				// with the captured flag.
				homeScreen = new HomeScreen(this);
				homeScreen.show(loadStartPage);
			}
			catch (Throwable ex)
			{
				// Any Throwable from setup ends here and shows homeScreen as it stands: the one
				// just built if show failed, or null if the failure came before it was built.
				// needsInit is already false, so later starts do not retry setup.
				display.setCurrent(homeScreen);
			}
		}
		// Reached on any start that follows pauseApp, including the first start if pauseApp came
		// first.
		if (paused)
		{
			// In menu-only mode, or with no browser view, the screen that was current is set
			// again, and homeScreen is used when nothing was current.
			if (menuOnly || browserView == null)
			{
				if (display.getCurrent() != null)
					display.setCurrent(display.getCurrent());
				else
					display.setCurrent(homeScreen);
			}
			else
			{
				if (browserView != null)
					display.setCurrent(browserView);
			}
		}
		// Cleared on every start, whether or not the restore branch ran.
		paused = false;
	}
	/**
	 * The marks on the right are positions in this array. Some labels repeat at different
	 * positions, such as Forward at 15 and 21, and "Back " at 14 and 22, and each copy keeps its
	 * own index.
	 */
	public static String[] menuItems = new String[]
	{
	"Open","Navigation","Tools","Phone","Preference","Exit","Home","Enter URL",                      //0-7
    "Quick Search","Bookmarks","Search","Site","Faq","Refresh","Back ","Forward",                    //8-15
    "Save Target As","Basic Settings","Display Settings","Network Settings","Browser Settings "      //16-20 
    ,"Forward","Back ","Tab","Next","Previous","New Tab","Close Tab","Backgrnd ","New Tab",            //21-29
    "Open","Bookmark It","Refresh","Send SMS","Personal Settings","Copy","Selected Text","Selected Link" //30-37
    ,"Current Screen","File Manager","Documents","Download Manager","Save Target As",                  //38-42
    "My Shortcuts","Restore Default ","Clear History","Find ","Enlarge Image"                        //43-47
    ,"Page Contents","My Netview","Make a Call","Themes","Switch"                                      //48-52
    ,"Rotate","Test Network","Minimize","Close Others","Save Image","Close","History","Quick Menu","Font Size","Large","Medium","Small"
	};
	
	
	/**
	 * Index 6 is empty. "Back " with a trailing space at 4 and "Back" at 7 are separate entries.
	 */
	public static String[] buttonLabels = new String[]
	{
	 "Menu","Cancel","Save","Forward","Back ","Ok","","Back","Switch","Select"
	};
	public static String[] inputLabels = new String[]
	{
      "Ok","Cancel","Empty","Paste","Input History"
	};
	/**
	 * Slots 5-13 are empty, which keeps "Loading " at index 14. The array holds 15 entries, and
	 * resString's offsets depend on that count.
	 */
	public static String[] loadingTexts = new String[]
	{
	 "Connecting","Receiving Data ","Loading Images ","Open Page ","Page Refresh","","","","","","","","","","Loading "
	};
	/**
	 * Slots 1-3 are empty, so the low-memory message sits at index 4 and the storage label at 5.
	 */
	public static String[] errorTexts = new String[]
	{
	"JAVA Error Occurred","","","","Low Memory! please clear cache, or close useless tabs.","RMS Storage"
	};
	/**
	 * Eleven entries. 0-5 are the marked message parts, and the five labels after them take
	 * indexes 6-10.
	 */
	public static String[] pageErrorTexts = new String[]
	{
	"Open Page Error !","Error Code：",
            " * Please check the network configuration is correct",//[2]
            " * Please check the URL is correct",//[3]
            " * This site may be temporarily unavailable or too busy, please try again later",//[4]
            "Please Try the Following Steps：",//[5]
	"Back ","Retry","Home","Try Search","NETVIEW Error "
	};
	/**
	 * These entries carry no index marks. Counting from 0, "Sub-Text" appears at both 14 and 17,
	 * index 21 is empty, and the array holds 50 entries.
	 */
	public static String[] settingsTexts = new String[]
	{
		"Font Size",
		"Small","Medium","Large",
		"Image Quality",
		"No Image","Micro","Low Color","Standard","Full Color ",
		"Test Finished-Network is Not Ok.",
		"Monternet","Direct Internet",
		"Cache Pages ",
		"Sub-Text",
		"Download Type",
		"Use Default Browser","Sub-Text",
		"Pre-Read Type",	
		"Clearance","Open","",
		"Smooth Scrolling","Full-Screen",
		"Basic Settings","Successfully Saved","Secondary Connection","Save landing Info","Auto Login",
		"Browser Type",
		"User-Agent",
		"WAP Compression Transit",
	      "Browser",
	    "Page Optimization",
	    "Content Folding", "Not Use Sub-Text","Don\"t Use",
	    "UA Type",
	    "Shadow connection (Connection will Continue till Exit)",
	    "Background Light Delay",
	    "Rotate Settings",
	         "Left", "Right",
	    "Scroll Bar Width", "Don't Set",
	    "Proxy Settings", "Default Proxy",
	    "Pop-up Info", "Not Receive", "Show"
	};
	
	/**
	 * Entry 30 joins two literals at compile time into one string. The marks jump from 71 to 82,
	 * so the ten unmarked entries between them fill 72-81, and the four after 87 fill 88-91, for
	 * 92 entries in all.
	 */
	public static String [] dialogTexts = new String[]
	{
	 "Button","Reset",                      //0-1 
	 "Please Enter URL",//2
	 "Search",//3
	 "",//4
	 "Please Select",//5
	 "Test Finished-Network is Ok.",//6
	 "Check Network Settings,Try again for completion of the Netview Initialization",//7
	 "Recommendations NETVIEW quit and re-initialized,",//8
	  "Bookmarks","History","More ",//9-11
	  "Un Specified",//12
	  "Tip: Less available storage space, please timely clean-up disk data! ",//13
	  "","","","","\"To Download from built-in Browser click YES, If you click No/Cancel, Netview will download file.",//14-18
	  "Unnamed",//19
	  "Please Enter Keyword",//20
	"Traffic Statistics","Image","Phone Number","Message","Send",//21-25
	"Tell a Friend","NETVIEW browser allows mobile phone change to computer! WWW stations and WAP rapid tour stops, music, pictures, web pages easy to download, E-mail feature allows you to send and receive free, strong recommendation!! In wap.netview.example download.","Message Sent "//26-28
	,"Information:"//29
	, "\"Sure to Exit? \"" + "  You're Using Netview 6.3 Final English, Translated by ~jdoe~ ?"
	 , "Pixel" //31
	 , "Information:" //32
	 , "Copy Failure" //33
	 , "Clipboard is Empty!" //34
	 , "Clipboard" //35
	 , "Ok" //36
	 ,"Modified" //37
	 ,"Delete" //38
	 ,"Delete All !" //39
	 ,"Back","Registration"//40-41
	 , "Page Info" //42
	 ,"Page URL" //43  
	 ,"Link URL" //44
	 , "Image URL" //45
	 , "Available Memory" //46
	 , "Total Memory" //47 
	 , "Operation Successful!" //48
	 , "Sure To Do This?" //49
	 , "Operation Failed!" //50
	 , "Browse ..." //51
	 , "No Input Record!" //52
	 , "Page URL:" //53
	 , "Focus Image URL:" //54
	 , "Focus Link URL:" //55
	 , "Page Title:" //56
	 , "Number of Images:" //57
	 , "Number of Objects:" //58
	 , "Total Memory:" //59
	  , "Available Memory:" //60
	  , "Uploading" //61
	  , "Download" //62
	  , "Page Cache" //63
	  , "Input History" //64
	  , "Visited History" //65
	  , "Traffic" //66
	  , "Cookies" //67
	  , "Cleared Successfully!" //68
	,"Edit It"//69
	,"Oops Error !!!"//70
	,"Search Engine"//71
	, "To limit the number of Tab"
	, "“OK\" to call the built-in browser to download, instant installation; click OK to continue, NOKIA s40 mobile phones needs to withdraw from the process to download. \"Cancel\" will use HTTP to download and can not immediately install"
	, "Hey, I\'m using NETVIEW Browser, great features like Tabs, RSS reader, Backup Bookmarks, Download Anytihing, Fast Browsing Ever, recommend that you also try it. Visit for Download- http://forum.netview.example/viewthread.php?tid=666"
	, "Original Image"
	, "Screen Adaptation"
	, "File Name"
	,"Install"
	,"Open"
	,"Save"
	,"Cancel"
	,": The Quit NETVIEW, and download and install with its own browser"           //82
	,": With its own browser to download and open the file"         //83
	,": With default browser to download and install."              //84
	,"Tips"                     //85
	,": Automatically withdraw from the NETVIEW and download and install from default browser." //86
	,": Automatically quit NETVIEW and bring default browser to download files." //87
	,"Preview: View the Zip Contents"
	,": Using NETVIEW download files and save to your phone."
	,"(Recommended)"
	,"(Not recommended)"
	};
	/**
	 * "Add" and "Add Folder" appear twice, at 5-6 and 17-18, as separate indexes.
	 */
	public static String [] bookmarkTexts = new String[]
	{
	"Bookmarks","Menu","Back",//0-2
	"Open","Added",//3-4
	"Add","Add Folder",//5-6
	"Management","Edit It",//7-8
	"Move Up","Move Down",//9-10
	"Move Bookmark", //11
	"Synchronization Manager", //12
	"Delete","Delete All !",//13-14
	"Export","Import",//15-16
	"Add","Add Folder",//17-18
	"Title","Path ","Save",//19-21
	"Edit Bookmark", //22
	"Modify Directory", //23
	"Ok", //24
	"Sure to Delete a Bookmark?", //25
	"Directory", //26
	"/", //27
	"Sure to Delete all Bookmarks???", //28
	"Input incomplete, please fill complete to continue!", //29
	"Synchronize Bookmarks", //30
	"Open in New Tab", //31
	"Bookmark already exists, Overwrite the original bookmarks?" //32
	};
	
	public static String [] shortcutTexts = new String[]
	{
	"Restore Default ","Un Specified","Shortcut can not be Changed!","Successfully Saved"
	};
	public static String [] updateTexts = new String[]
	{
	"Check Updates","Show Details"  ,         //0-1
	"Server busy, please wait to update ! ","Upgrade package download address (Download with built-in browser ):", "Update Failed",//2-4
	     "Download the guide to install Address", "Client Upgrade" //5-6
	};
	
	/**
	 * Entries 2-9 are field names, and 0, 1 and 10 are messages.
	 */
	public static String [] omaTexts = new String[]
	{
		"OMA Download",
		"Oma agreement to determine through the download files?",
		"Type","Name","Size","Vendor","ObjectURI","InstallNotifyURI","NextURI","InstallParam", "OMA Description Error，Ojbect URL Does Not Exist"
	};
	
	/**
	 * The marks stop at 28. The six unmarked messages after it take indexes 29-34.
	 */
	public static String [] fileManagerTexts = new String[]
	{
	  "File System", "Back", "Menu", "Open", "Delete", //0-4
	  "Copy", "Paste", "Rename", "Operation", "Attribute", //5-9
	  "Location", "Size", "Modified", "Readable", "Writable", "Hidden", //10-15
	  "Name", "Copy success, select the folder and paste.", "Please Copy Files!", "Select Directory", "Exit", //16-20
	  "Select File ","File Operation Failed!" ,"Download", "File Name", "Please Enter File Name" //21-25
	    , "Save Path", "Please Select the Directory", "Save" //26-28
	    ,"* Please check the file name is too long",
	    "* Please check the file name, it contains special characters",
	    "Already exists, to save please change name!",
	    "Failed to create file："
	    ,"Proposal to modify the file permissions browser."
	    ,"Please Try Another Directory"
		};

	/**
	 * Every entry is marked with its index from 0 to 29; index 14 is empty.
	 */
	public static String [] downloadTexts = new String[]
	{
	"Switch"//0
	,"Exit"//1
	,"Download Manager"//2
	,"Stop Download"//3
	,"Continue Download"//4
	,"Re-Download"//5
	,"Delete This"//6
	,"Wait.."//7
	,"Stoped"//8
	,"Completed"//9
	,"Oops Error !!!"//10
	, "Delete Source File"//11
	,"Already Downloaded Task"//12
	,"Current Downloading"//13
	,""//14
	,"Detailed Info"//15
	,"Save Path"//16
	,"File Size"//17
	,"Already Downloaded"//18
	 ,"Speed "//19
	,"File Manager"//20
	,"Support for HTTP "//21
	,"Delete All !"//22
	,"Failed to create file"//23
	, "Uploading Data.."//24
	,"Insufficient Disk Space" //25
	, "Surplus "//26
	,"New Download "//27
	,"Current Downloads"//28
	,"Download History"//29
	};
	
	public static String [] themeTexts = new String[]
	{
	"Themes","Black","Pinky","Classic ","Night Mode"
	};
	/**
	 * Entries 1-11 begin with a space and the rest do not. The unmarked entries between marks 6
	 * and 16 take indexes 7-15.
	 */
	public static String [] startupTexts = new String[]
    {
	    "Initialization"//0
	    ," NETVIEW "
	    ," Configuration Data"
	    ," Dynamic Data"
	    ," Checking Updates"
	    ," Update Data"
	    ," Starting NETVIEW"//6
	    ," Cancel"
	    ," Testing Network"
	    ," Welcome in NETVIEW 6.3"
	    ," Starting"
	    ," TestIng Network Finished"
	    ,"Use GPRS monthly package to reduce traffic charges"
	    ,"Multi Tabs Browsing for more than one site at a time"
	    ,"New Style Look. Page Compression Technology, Fastest Ever"
	    ,"Super Fast Download Manager, with Resume Support"
	    ,"Default Shortcut Keys, for easy Navigation"//16
	    ,"Network Failure "//17
	    ,"Recommended links on Start page for easy access"//18
	    ,"Mobile Card:"//19
	    ,"Unicom Card:"//20
	    ,"Click Here for Dial-Up"//21
	    ,"Click to Enter Start Page"//22
    };
    public static String []tabTexts = new String[]
    {
    	"Ok","New Tab","Paste URL","Empty","Back","Delete"
    };
	/**
	 * Label n of the tables above read as one list in the order they are declared: menuItems 0-64,
	 * buttonLabels 65-74, inputLabels 75-79, and so on.
	 */
	public static String resString(int n)
	{
		// Rebuilt from the static fields on each call, so it always reads the arrays that
		// staticClinitSuperClone last assigned. The order listed here fixes the combined
		// numbering, so moving a table or changing its length shifts every later index.
		String[][] tables = {menuItems, buttonLabels, inputLabels, loadingTexts, errorTexts, pageErrorTexts,
			settingsTexts, dialogTexts, bookmarkTexts, shortcutTexts, updateTexts, omaTexts, fileManagerTexts,
			downloadTexts, themeTexts, startupTexts, tabTexts};
		int table = 0;
		// Each pass subtracts a whole table's length until n falls inside one table. For example,
		// n = 72 is not below 65, so n becomes 7 in buttonLabels; 7 is below 10, so the method
		// returns "Back".
		for (; n >= tables[table].length; table++)
			n -= tables[table].length;
		// A negative n skips the loop and makes this lookup throw ArrayIndexOutOfBoundsException.
		// An n at or past the combined length moves table past the last of the 17 tables and
		// throws the same exception in the loop test.
		return tables[table][n];
	}
	protected void pauseApp()
	{
		// Only records the pause; the next startApp restores the screen.
		paused = true;
	}
	/**
	 * Releases the home screen, when there is one, regardless of the unconditional flag.
	 */
	protected void destroyApp(boolean unconditional)
	{
		// homeScreen is null before the first startApp builds it and after either static routine
		// clears it.
		if (homeScreen != null)
			homeScreen.release();
	}
	/**
	 * Repeats the static initializer, then assigns fresh arrays with the same text to every label
	 * table. Entries changed at runtime therefore revert, while code still holding an old array
	 * keeps it.
	 */
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("WebClient");
		homeScreen = null;
		// The text must stay identical to the field initializer above, since the tables are
		// rebuilt from this copy; a label edited in only one place will differ depending on
		// whether this routine ran.
		menuItems = new String[]
		{
			"Open","Navigation","Tools","Phone","Preference","Exit","Home","Enter URL",                      //0-7
	        "Quick Search","Bookmarks","Search","Site","Faq","Refresh","Back ","Forward",                    //8-15
	        "Save Target As","Basic Settings","Display Settings","Network Settings","Browser Settings "      //16-20 
	        ,"Forward","Back ","Tab","Next","Previous","New Tab","Close Tab","Backgrnd ","New Tab",            //21-29
	        "Open","Bookmark It","Refresh","Send SMS","Personal Settings","Copy","Selected Text","Selected Link" //30-37
	        ,"Current Screen","File Manager","Documents","Download Manager","Save Target As",                  //38-42
	        "My Shortcuts","Restore Default ","Clear History","Find ","Enlarge Image"                        //43-47
	        ,"Page Contents","My Netview","Make a Call","Themes","Switch"                                      //48-52
	        ,"Rotate","Test Network","Minimize","Close Others","Save Image","Close","History","Quick Menu","Font Size","Large","Medium","Small"
		};
		buttonLabels = new String[]
		{
		  "Menu","Cancel","Save","Forward","Back ","Ok","","Back","Switch","Select" 
		};
		inputLabels = new String[]
		{
			 "Ok","Cancel","Empty","Paste","Input History"
		};
		loadingTexts = new String[]
		{
			"Connecting","Receiving Data ","Loading Images ","Open Page ","Page Refresh","","","","","","","","","","Loading "
		};
		errorTexts = new String[]
		{
		"JAVA Error Occurred","","","","Low Memory! please clear cache, or close useless tabs.","RMS Storage"
		};
		pageErrorTexts = new String[]
		{
		"Open Page Error !","Error Code：",
	            " * Please check the network configuration is correct",//[2]
	            " * Please check the URL is correct",//[3]
	            " * This site may be temporarily unavailable or too busy, please try again later",//[4]
	            "Please Try the Following Steps：",//[5]
		"Back ","Retry","Home","Try Search","NETVIEW Error "
		};
		settingsTexts = new String[]
		{
			"Font Size",
			"Small","Medium","Large",
			"Image Quality",
			"No Image","Micro","Low Color","Standard","Full Color ",
			"Test Finished-Network is Not Ok.",
			"Monternet","Direct Internet",
			"Cache Pages ",
			"Sub-Text",
			"Download Type",
			"Use Default Browser","Sub-Text",
			"Pre-Read Type",	
			"Clearance","Open","",
			"Smooth Scrolling","Full-Screen",
			"Basic Settings","Successfully Saved","Secondary Connection","Save landing Info","Auto Login",
			"Browser Type",
			"User-Agent",
			"WAP Compression Transit",
		      "Browser",
		    "Page Optimization",
		    "Content Folding", "Not Use Sub-Text","Don\"t Use",
		    "UA Type",
		    "Shadow connection (Connection will Continue till Exit)",
		    "Background Light Delay",
		    "Rotate Settings",
		         "Left", "Right",
		    "Scroll Bar Width", "Don't Set",
		    "Proxy Settings", "Default Proxy",
		    "Pop-up Info", "Not Receive", "Show"
		};
		
		// Same 92 entries and index layout as the dialogTexts field initializer.
		dialogTexts = new String[]
		{
		 "Button","Reset",                      //0-1 
		 "Please Enter URL",//2
		 "Search",//3
		 "",//4
		 "Please Select",//5
		 "Test Finished-Network is Ok.",//6
		 "Check Network Settings,Try again for completion of the Netview Initialization",//7
		 "Recommendations NETVIEW quit and re-initialized,",//8
		  "Bookmarks","History","More ",//9-11
		  "Un Specified",//12
		  "Tip: Less available storage space, please timely clean-up disk data! ",//13
		  "","","","","\"To Download from built-in Browser click YES, If you click No/Cancel, Netview will download file.",//14-18
		  "Unnamed",//19
		  "Please Enter Keyword",//20
		"Traffic Statistics","Image","Phone Number","Message","Send",//21-25
		"Tell a Friend","NETVIEW browser allows mobile phone change to computer! WWW stations and WAP rapid tour stops, music, pictures, web pages easy to download, E-mail feature allows you to send and receive free, strong recommendation!! In wap.netview.example download.","Message Sent "//26-28
		,"Information:"//29
		, "\"Sure to Exit? \"" + "  You're Using Netview 6.3 Final English, Translated by ~jdoe~ ?"
		 , "Pixel" //31
		 , "Information:" //32
		 , "Copy Failure" //33
		 , "Clipboard is Empty!" //34
		 , "Clipboard" //35
		 , "Ok" //36
		 ,"Modified" //37
		 ,"Delete" //38
		 ,"Delete All !" //39
		 ,"Back","Registration"//40-41
		 , "Page Info" //42
		 ,"Page URL" //43  
		 ,"Link URL" //44
		 , "Image URL" //45
		 , "Available Memory" //46
		 , "Total Memory" //47 
		 , "Operation Successful!" //48
		 , "Sure To Do This?" //49
		 , "Operation Failed!" //50
		 , "Browse ..." //51
		 , "No Input Record!" //52
		 , "Page URL:" //53
		 , "Focus Image URL:" //54
		 , "Focus Link URL:" //55
		 , "Page Title:" //56
		 , "Number of Images:" //57
		 , "Number of Objects:" //58
		 , "Total Memory:" //59
		  , "Available Memory:" //60
		  , "Uploading" //61
		  , "Download" //62
		  , "Page Cache" //63
		  , "Input History" //64
		  , "Visited History" //65
		  , "Traffic" //66
		  , "Cookies" //67
		  , "Cleared Successfully!" //68
		,"Edit It"//69
		,"Oops Error !!!"//70
		,"Search Engine"//71
		, "To limit the number of Tab"
		, "“OK\" to call the built-in browser to download, instant installation; click OK to continue, NOKIA s40 mobile phones needs to withdraw from the process to download. \"Cancel\" will use HTTP to download and can not immediately install"
		, "Hey, I\'m using NETVIEW Browser, great features like Tabs, RSS reader, Backup Bookmarks, Download Anytihing, Fast Browsing Ever, recommend that you also try it. Visit for Download- http://forum.netview.example/viewthread.php?tid=666"
		, "Original Image"
		, "Screen Adaptation"
		, "File Name"
		,"Install"
		,"Open"
		,"Save"
		,"Cancel"
		,": The Quit NETVIEW, and download and install with its own browser"           //82
		,": With its own browser to download and open the file"         //83
		,": With default browser to download and install."              //84
		,"Tips"                     //85
		,": Automatically withdraw from the NETVIEW and download and install from default browser." //86
		,": Automatically quit NETVIEW and bring default browser to download files." //87
		,"Preview: View the Zip Contents"
		,": Using NETVIEW download files and save to your phone."
		,"(Recommended)"
		,"(Not recommended)"
		};
		bookmarkTexts = new String[]
		{
		"Bookmarks","Menu","Back",//0-2
		"Open","Added",//3-4
		"Add","Add Folder",//5-6
		"Management","Edit It",//7-8
		"Move Up","Move Down",//9-10
		"Move Bookmark", //11
		"Synchronization Manager", //12
		"Delete","Delete All !",//13-14
		"Export","Import",//15-16
		"Add","Add Folder",//17-18
		"Title","Path ","Save",//19-21
		"Edit Bookmark", //22
		"Modify Directory", //23
		"Ok", //24
		"Sure to Delete a Bookmark?", //25
		"Directory", //26
		"/", //27
		"Sure to Delete all Bookmarks???", //28
		"Input incomplete, please fill complete to continue!", //29
		"Synchronize Bookmarks", //30
		"Open in New Tab", //31
		"Bookmark already exists, Overwrite the original bookmarks?" //32
		};
		
		shortcutTexts = new String[]
		{
		"Restore Default ","Un Specified","Shortcut can not be Changed!","Successfully Saved"
		};
		updateTexts = new String[]
		{
		"Check Updates","Show Details"  ,         //0-1
		"Server busy, please wait to update ! ","Upgrade package download address (Download with built-in browser ):", "Update Failed",//2-4
		     "Download the guide to install Address", "Client Upgrade" //5-6
		};
		
		omaTexts = new String[]
		{
			"OMA Download",
			"Oma agreement to determine through the download files?",
			"Type","Name","Size","Vendor","ObjectURI","InstallNotifyURI","NextURI","InstallParam", "OMA Description Error，Ojbect URL Does Not Exist"
		};
		
		fileManagerTexts = new String[]
		{
		  "File System", "Back", "Menu", "Open", "Delete", //0-4
		  "Copy", "Paste", "Rename", "Operation", "Attribute", //5-9
		  "Location", "Size", "Modified", "Readable", "Writable", "Hidden", //10-15
		  "Name", "Copy success, select the folder and paste.", "Please Copy Files!", "Select Directory", "Exit", //16-20
		  "Select File ","File Operation Failed!" ,"Download", "File Name", "Please Enter File Name" //21-25
		    , "Save Path", "Please Select the Directory", "Save" //26-28
		    ,"* Please check the file name is too long",
		    "* Please check the file name, it contains special characters",
		    "Already exists, to save please change name!",
		    "Failed to create file："
		    ,"Proposal to modify the file permissions browser."
		    ,"Please Try Another Directory"
			};

		downloadTexts = new String[]
		{
		"Switch"//0
		,"Exit"//1
		,"Download Manager"//2
		,"Stop Download"//3
		,"Continue Download"//4
		,"Re-Download"//5
		,"Delete This"//6
		,"Wait.."//7
		,"Stoped"//8
		,"Completed"//9
		,"Oops Error !!!"//10
		, "Delete Source File"//11
		,"Already Downloaded Task"//12
		,"Current Downloading"//13
		,""//14
		,"Detailed Info"//15
		,"Save Path"//16
		,"File Size"//17
		,"Already Downloaded"//18
		 ,"Speed "//19
		,"File Manager"//20
		,"Support for HTTP "//21
		,"Delete All !"//22
		,"Failed to create file"//23
		, "Uploading Data.."//24
		,"Insufficient Disk Space" //25
		, "Surplus "//26
		,"New Download "//27
		,"Current Downloads"//28
		,"Download History"//29
		};
		
		themeTexts = new String[]
		{
		"Themes","Black","Pinky","Classic ","Night Mode"
		};
		startupTexts = new String[]
	    {
		    "Initialization"//0
		    ," NETVIEW "
		    ," Configuration Data"
		    ," Dynamic Data"
		    ," Checking Updates"
		    ," Update Data"
		    ," Starting NETVIEW"//6
		    ," Cancel"
		    ," Testing Network"
		    ," Welcome in NETVIEW 6.3"
		    ," Starting"
		    ," TestIng Network Finished"
		    ,"Use GPRS monthly package to reduce traffic charges"
		    ,"Multi Tabs Browsing for more than one site at a time"
		    ,"New Style Look. Page Compression Technology, Fastest Ever"
		    ,"Super Fast Download Manager, with Resume Support"
		    ,"Default Shortcut Keys, for easy Navigation"//16
		    ,"Network Failure "//17
		    ,"Recommended links on Start page for easy access"//18
		    ,"Mobile Card:"//19
		    ,"Unicom Card:"//20
		    ,"Click Here for Dial-Up"//21
		    ,"Click to Enter Start Page"//22
	    };
	    tabTexts = new String[]
	    {
	    	"Ok","New Tab","Paste URL","Empty","Back","Delete"
	    };
		
	}
	/**
	 * Clears only the two static object references and leaves the label tables as they are.
	 * staticClinitSuperClone does not set instance again; the next constructor call does.
	 */
	public static void staticSuperCleaningRoutine()
	{
		homeScreen = null;
		instance = null;
	}
	
}
