package com.fenvovex.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists a single directory level: every subfolder, plus the files whose extension matches. Both
 * lists are sorted by full path, ignoring case.
 */
public class FileManager {
	
	private List<String> arrFolders, arrFiles;

	public FileManager(String path, String[] extensions) {
		
		// initialize variable
		arrFolders = new ArrayList<String>();
		arrFiles = new ArrayList<String>();
		
		// get list files
		String strFile = "";
		
		// show detail result
		try {
			
			// get source result of file manager
			File[] files = new File(path).listFiles();
			
			// listFiles gives null when the path is not a readable directory; both lists then stay
			// empty.
			if(files != null) {
				
				// load file system as type
				for(File file : files) {
										
					// check file or folder
					if(file.isFile()) {
						
						// file name
						String SplitFileName[] = file.getName().split("\\.");
						
						// check result
						if(SplitFileName.length > 0) {
							
							// file full path
							strFile = file.getPath();
							
							// check extensions
							String SplitPathName[] = strFile.split("\\/");
							
							// get extension
							String strExtension = "";
							String SplitName[] = null;
							
							// check result
							if(SplitPathName.length > 0) {
								
								// split file name with extension, example : aaaaa.mp4 result is aaaaa and mp4
								SplitName = SplitPathName[SplitPathName.length - 1].split("\\.");
								
								// A name with no dot, or one starting with a dot such as
								// ".nomedia", gets no extension and is never listed, even with
								// "*". For example, "song.live.MP3" yields "MP3", which matches
								// "mp3".
								if(SplitName.length > 1) {
									
									// get last part as extension, unless the name starts with a dot
									String strName = SplitName[0].length() > 0 ? SplitName[SplitName.length - 1] : "";
									
									// get extension
									strExtension = strName;
								}
							}
							
							// check file type selection
							Boolean isFiletypeValid = false;
							
							if(strExtension.length() > 0) {
								
								// loop selection extension
								for(String strFiletype : extensions) {
									
									// if file extension is in list, then set file extension as valid
									if(strFiletype.toLowerCase().equals(strExtension.toLowerCase()) == true ||
											strFiletype.toLowerCase().equals("*") == true) {
										
										// set file type as valid
										isFiletypeValid = true;
										
										// force exit from process
										break;
									}
								}
							}
							
							// display file or folder
							if(isFiletypeValid) {
								arrFiles.add(strFile);
							}
						}
					} else {
						// add to array
						arrFolders.add(file.getPath());
					}
				}
			
				// sort result
				Collections.sort(arrFolders, String.CASE_INSENSITIVE_ORDER);
				Collections.sort(arrFiles, String.CASE_INSENSITIVE_ORDER);
			}
			
		} catch(Exception e) {
			// Any failure keeps whatever was added so far, unsorted. The getters never return
			// null.
			e.printStackTrace();
		}
	}
	
	public List<String> getArrFolders() {
		return arrFolders;
	}
	public List<String> getArrFiles() {
		return arrFiles;
	}
}
