/*
 * Converts media positions in milliseconds to timer strings, and turns positions into 0–100
 * progress percentages and back.
 */
package com.GarraRix.Mixes;

public class Utilities {
	
	public String milliSecondsToTimer(int milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		
		// For 65,000 ms: hours 0, minutes 1, seconds 5, giving "1:05"; hours appear only when
		// above zero.
		int hours = milliseconds / (1000 * 60 * 60);
		int minutes = (milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (milliseconds % (1000*60*60)) % (1000*60) / 1000;
		
		// Add Hours if there
	    if(hours > 0){
	         finalTimerString = hours + ":";
	    }
	    
	    // Prepending 0 to seconds if it is one digit
	    if(seconds < 10){
	    	secondsString = "0" + seconds;
	    }else{
	    	secondsString = "" + seconds;}
	    
	    finalTimerString = finalTimerString + minutes + ":" + secondsString;
	    
	    // Return timer string
	    return finalTimerString;
	}

	public int getProgressPercentage(long currentDuration, long totalDuration){
		// Both durations are cut to whole seconds first, so 90,500 of 181,000 ms gives 90/181,
		// about 49 percent after truncation.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		double percentage = ((double) currentSeconds) / totalSeconds * 100;

		return (int) percentage;
	}
	
	// returns current duration in milliseconds
	public int progressToTimer(int progress, int totalDuration){
		int currentDuration = 0;
		// The total is cut to whole seconds before scaling, so progress 50 of 181,500 ms gives 90
		// seconds, returned as 90,000 ms.
		totalDuration = totalDuration / 1000;

		double percentageProgress = progress / 100.0;
		currentDuration = (int) (percentageProgress * totalDuration);
		
		return currentDuration * 1000;
	}

}
