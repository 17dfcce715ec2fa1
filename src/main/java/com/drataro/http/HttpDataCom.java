/*
 * Posts a request body to a URL, reads the whole reply as text and passes it to
 * XmlData.Analytical, returning that parser's integer result. On a bad URL, connection error,
 * timeout or read error, it returns 0 and puts a network-failure message in WorkInfo.StrMsg. An
 * empty reply also returns 0 but leaves StrMsg unchanged. The finally block closes whichever
 * stream and connection were opened.
 */
package com.drataro.http;

import com.drataro.global.WorkInfo;
import com.drataro.xml.XmlData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDataCom
{
	/**
	 * SendDate is the POST body. Str_Url is used both to open the connection and as the second
	 * argument to XmlData.Analytical.
	 */
	public static int httpDataCom(String SendDate,String Str_Url) throws IOException 
	{
		int iResult = 0;
		HttpURLConnection httpConn = null;
        InputStream is = null;		
        OutputStream os = null;
        System.out.println("addr = " + Str_Url);
    	System.out.println(SendDate);
        try 
        {   
            URL url = null;
            // A malformed URL returns 0 at once; the finally block still runs, but all handles are
            // still null.
            try {
                url = new URL(Str_Url);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            	WorkInfo.StrMsg = "连接服务器失败，请检查网络";
            	return iResult;
            }
            httpConn = (HttpURLConnection) url.openConnection(); 
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            
            // Connecting and reading each wait at most 10 seconds before throwing, and the outer
            // catch turns that into result 0.
            httpConn.setConnectTimeout(10000);//连接超时 单位毫秒 
            httpConn.setReadTimeout(10000);//读取超时 单位毫秒 
            os = httpConn.getOutputStream();
            // getBytes encodes with the platform default charset, and the reader below also
            // decodes with the default.
            os.write(SendDate.getBytes());  
            os.flush();
            
            is = httpConn.getInputStream();  
            InputStreamReader isr = new InputStreamReader(is);  
            BufferedReader br = new BufferedReader(isr);  
            String line = null;  
              
            StringBuffer buffer = new StringBuffer();  
            // readLine strips line endings, so each line gets a newline added back, and the buffer
            // ends with one even if the reply did not.
            while ((line = br.readLine()) != null)
            {  
                buffer.append(line).append("\n");  
            }  
            System.out.println(buffer);
            // Closing the reader also closes the streams under it; setting is to null afterwards
            // stops the finally block from closing it again.
            br.close();  
            isr.close();  
            is.close();  
            line = null;  
            br = null;  
            isr = null;  
            is = null; 
            // An empty reply never reaches the parser and yields 0.
            if(buffer.length() != 0)
            {
	            String v_strXML = buffer.toString();
	            iResult = XmlData.Analytical(v_strXML,Str_Url);
            }
            else
            {
            	iResult = 0;
            }
        }catch (Exception e) 
        {  
            // Any exception ends here, including an HTTP error status, which makes getInputStream
            // throw; the result is 0 with the network message.
            e.printStackTrace();  
            WorkInfo.StrMsg = "连接服务器失败，请检查网络";
            iResult = 0;
        }finally
        {
            // A close failure here throws IOException, which the method declares, so the caller
            // gets the exception instead of a result.
            if(os != null)  
            {  
                os.close();  
            }  
            if(is != null)  
            {  
                is.close();  
            }  
            if(httpConn != null)  
            {  
            	httpConn.disconnect();
            }           
        }
        return iResult;
	}
}
