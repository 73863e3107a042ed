/*
 * Static helpers that POST JSON to ProjectConfig.InterfaceUrl endpoints with DefaultHttpClient and
 * report to the caller's Handler with empty messages, 1 for a positive result and 0 otherwise.
 * Each call blocks its thread until the exchange ends, and both shut down their client's
 * connection manager whatever happens.
 */
package com.dravetix.common;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetix.model.IsFavorResponseModel;
import com.dravetix.model.RequestHeaderModel;
import com.dravetix.model.RequestModel;
import com.dravetix.model.ResponseModel;
import com.dravetix.model.SetFavorRequestModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class BusinessRequest {
	
	/**
	 * Sends 1 only when the response parses, isSuccess is true and the body's is_favor is true;
	 * any other status, result or exception sends 0.
	 */
	public static void isFavor(String id,String isRecommend,String userId,Handler callbackHandler){
		HttpClient httpClient= new DefaultHttpClient();
		try {
			// The JSON is built by hand: userId goes in as deviceId, and isRecommend is inserted
			// without quotes, so it must already be a valid JSON value such as true or 1.
			String json="{\"header\":{\"auth\":\"\",\"deviceId\":\"" + userId +
					"\",\"ver\":\"1.0\",\"source\":\"MS\",\"act\":\"/Master/SetFavor\"},"+
					"\"body\":{\"is_recommend\":" +isRecommend+",\"id\":\"" +id+"\" }}";	
			HttpPost httpPost = new HttpPost(ProjectConfig.InterfaceUrl+ "/Master/IsMyFavor");
			httpPost.addHeader("Content-Type", "application/json");
	        httpPost.setEntity(new StringEntity(json)); // 设置请求参数
			HttpResponse response=httpClient.execute(httpPost);
			if(response==null ||response.getStatusLine().getStatusCode()!=200)
			{
				callbackHandler.sendEmptyMessage(0);
			}else{
		        StringBuilder builder = new StringBuilder(); 
		        BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		        // Lines are joined with no separators, which leaves the JSON itself unchanged.
		        for (String s = reader.readLine(); s != null; s = reader.readLine()) { 
		            builder.append(s); 
		        }
		        Gson gson=new Gson();
		        Type type = new TypeToken<ResponseModel<IsFavorResponseModel>>(){}.getType();
		        ResponseModel<IsFavorResponseModel> responseModel = gson.fromJson(builder.toString(), type);
		        if(responseModel.getIsSuccess()){
		        	if(responseModel.getBody().getIs_favor()){
		        		callbackHandler.sendEmptyMessage(1);
		        	}else{
		        		callbackHandler.sendEmptyMessage(0);
		        	}
		        }else{
		        	callbackHandler.sendEmptyMessage(0);
		        }
			}			
		} catch (Exception e) {
			callbackHandler.sendEmptyMessage(0);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

	}
	
	/**
	 * Sends 1 when the parsed response reports success and 0 when it doesn't. A non-200 status or
	 * any exception sends no message at all, so the handler may hear nothing.
	 */
	public static void setFavor(String id,String is_recommend,String userId,Boolean is_cancel,Handler callbackHandler){
		String act="/Master/SetFavor";
		RequestHeaderModel header=BusinessRequest.getRequestHeader(act,userId); 
		SetFavorRequestModel body=new SetFavorRequestModel();
		body.setId(id);
		body.setIs_cancel(is_cancel);
		body.setIs_recommend(is_recommend);
		RequestModel<SetFavorRequestModel> request=new RequestModel<SetFavorRequestModel>();
		request.setHeader(header);
	    request.setBody(body);
	    Gson gson=new Gson();
	    Type type = new TypeToken<RequestModel<SetFavorRequestModel>>(){}.getType();
	    String json = gson.toJson(request, type);		
	    
		HttpClient httpClient= new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(ProjectConfig.InterfaceUrl+ "/Master/SetFavor");
			httpPost.addHeader("Content-Type", "application/json");
	        httpPost.setEntity(new StringEntity(json)); // 设置请求参数
			HttpResponse response=httpClient.execute(httpPost);
			if(response==null ||response.getStatusLine().getStatusCode()!=200)
			{
			}else{
		        StringBuilder builder = new StringBuilder(); 
		        BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		        for (String s = reader.readLine(); s != null; s = reader.readLine()) { 
		            builder.append(s); 
		        }
		        Type t= new TypeToken<ResponseModel<IsFavorResponseModel>>(){}.getType();
		        ResponseModel<IsFavorResponseModel> responseModel = gson.fromJson(builder.toString(), t);
		        if(responseModel.getIsSuccess()){
		        	callbackHandler.sendEmptyMessage(1);
		        	
		        }else{
		        	callbackHandler.sendEmptyMessage(0);
		        }
		        
			}
			
		} catch (Exception e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
 
	}

	/**
	 * Every header gets an empty auth, version "2.0" and the fixed source string; deviceId carries
	 * whatever the caller passes, the user id in setFavor.
	 */
	static RequestHeaderModel getRequestHeader(String act,String deviceId){
		RequestHeaderModel header=new RequestHeaderModel();
		header.setAct(act);
		header.setAuth("");
		header.setDeviceId(deviceId);
		header.setSource("adnroid");
		header.setVer("2.0");
		return header;
		
	}
	
	
}
