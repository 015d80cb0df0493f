/*
 * Holds the integer result codes of the streaming library as constants and turns any code into
 * readable text through a static switch. The constructor and start method compare native create
 * and init results against N_OK and pass failures through GetDescription into the thrown
 * exception.
 */
package net.lanvarel.nanoStream.streamer;

/**
 * nanoResults- class contains nanoStream real time streaming results and codes
 */
public class nanoResults 
{ 
	          
   
    /**
     * General codes use 0 to 5, and 0 alone means success.
     */
    public static final int N_OK = 0;
    public static final int N_NOT_INITIALIZED = 1; 
    public static final int N_ALLOCATEDATA_FAILED = 2; 
    public static final int N_SENDING_DATA_FAILED = 3; 
    public static final int N_INVALID_ARGUMENT = 4;
    public static final int N_CAMERA_NOSECOND = 5;

    /**
     * License check failures start at 100.
     */
    public static final int N_LICENSE_INVALID = 100;
    public static final int N_LICENSE_EXPIRED = 101; 
      
    /**
     * Connection and RTMP failures start at 201.
     */
    public static final int N_TCP_CONNECT_FAILED = 201;
    public static final int N_RTMP_HANDSHAKE_FAILED = 202;
    public static final int N_RTMP_CONNECT_FAILED = 203;
    public static final int N_RTMP_AUTH_FAILED = 204;
    public static final int N_RTMP_APP_INVALID = 205;
 
    
    public static String GetDescription(int resultPara)
    {
    	// Default kept for any code no case matches, for example 6 or 102, so the method never
    	// returns null.
    	String text = "Unknown error"; 
        
    	switch (resultPara)
    	{
    		case N_OK:	text = "Operation completed successfully"; break;
    		case N_NOT_INITIALIZED: text = "Library not initialized"; break;
    		case N_ALLOCATEDATA_FAILED: text = "Memory allocation failed"; break;
    		case N_SENDING_DATA_FAILED: text = "Sending data failed"; break; 
    		case N_INVALID_ARGUMENT: text = "Invalid argument in function"; break;
    		case N_CAMERA_NOSECOND: text = "Device doesn't support a second camera."; break;
    		case N_LICENSE_INVALID: text = "License check failed - License invalid"; break;
    		case N_LICENSE_EXPIRED: text = "License check failed - License expired"; break;
    		case N_TCP_CONNECT_FAILED: text = "TCP connect failed"; break;
    		case N_RTMP_HANDSHAKE_FAILED: text = "RTMP connect failed"; break;
    		case N_RTMP_CONNECT_FAILED: text = "RTMP connect failed"; break;
    		case N_RTMP_AUTH_FAILED: text = "RTMP authentication failed"; break;
    		case N_RTMP_APP_INVALID: text = "Invalid application part of streaming url"; break;
    	}; 
    	
    	return text; 
    }
    
}
