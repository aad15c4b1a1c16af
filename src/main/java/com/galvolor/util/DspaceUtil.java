/*
 * Uploads local files to a repository REST service and returns a handle for each, creating the
 * containing community, collection and yearly item on demand. sendFile checks the session status
 * and logs in if needed, then looks for the item titled after the item name and current year. If
 * that item is missing, it descends through the collection and community lookups, creating
 * whatever is absent, before uploading each file as a bitstream. All requests go through a Jersey
 * client and carry the session token, which lives in a static field and is therefore shared by
 * every instance. A file whose checksum already exists under the same item is not uploaded again,
 * and the existing bitstream's sequence id is reused.
 */
package com.galvolor.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DspaceUtil {

	/**
	 * Session token returned by login and sent as the rest-dspace-token header on every request.
	 * It is static, so one login serves all instances until the status endpoint reports it as not
	 * authenticated.
	 */
	private  static String token= "";
	private  String restHost;
	/**
	 * Jersey configuration and client shared by all instances for the JSON requests.
	 */
	private static ClientConfig config = new DefaultClientConfig();
	private static Client client = Client.create(config);
	/**
	 * Community name, also used as the first part of the collection and item names.
	 */
	public  String prefix;
	/**
	 * Derived from prefix and the organisation id, so prefix "prs" and id "BBBBBB" give
	 * "prs_BBBBBB_collection" and "prs_BBBBBB_item".
	 */
	private  String collection;
	private  String item;
	
	private String userName = "user@mail.example";
	private String passwd = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Instances built this way have no prefix, collection or item name, all of which sendFile
	 * needs to build its lookups.
	 */
	public DspaceUtil(String restHost){
		this.restHost = restHost;
	}
	
	/**
	 * 
	 * @param restHost
	 * @param prefix
	 * @param org_id:org_id is convert to collection and item
	 */
	public DspaceUtil(String restHost,String prefix,String org_id){
		this.restHost = restHost;
		this.prefix = prefix;
		this.collection = prefix+"_"+org_id+"_collection";
		this.item = prefix+"_"+org_id+"_item";
	}
	
	/**
	 * 
	 * @param restHost
	 * @param prefix
	 * @param org_id:org_id is convert to collection and item
	 * @param userName, password
	 */
	public DspaceUtil(String restHost,String prefix,String org_id,String userName,String passwd){
		this.restHost = restHost;
		this.prefix = prefix;
		this.collection = prefix+"_"+org_id+"_collection";
		this.item = prefix+"_"+org_id+"_item";
		this.userName = userName;
		this.passwd = passwd;
	}
	
	/**
	 * Uploads one sample file, taking the REST base URL from the dspace.rest system property with
	 * a default, and prints the returned handle.
	 */
	public static void main(String[] args){

		DspaceUtil d = new DspaceUtil(System.getProperty("dspace.rest", "http://203.0.113.10:8099/rest/"),"prs","BBBBBB");
		String key = d.sendFile("D:\\svn\\account\\build.xml");
		System.out.println("aaaaaaaaa"+key);
	}
	
	public InputStream getFileByHandle(String handle){
		// Paths are appended directly to restHost, so the base URL must end with a slash.
		String url = restHost+"bitstreams/"+handle+"/retrieveFile";

		WebResource webResource = client.resource(url);
		ClientResponse response = processGet(webResource);
		// The caller receives the live entity stream and should close it to release the
		// connection.
		return response.getEntityInputStream();
	}
	
	public String[] sendFile(String[] filePath) throws JSONException{
		File[] fileArray = new File[filePath.length];
		for(int i=0;i<filePath.length;i++){
			fileArray[i]=new File(filePath[i]);
		}

		return sendFile(fileArray);
	}
	
	public String sendFile(String filePath) throws JSONException{
		// Wraps the single path in an array and returns the only handle.
		return sendFile(new String[]{filePath})[0];
	}
	
	/**
	 * Returns handles aligned by index with the input files, each formed from the item's handle, a
	 * slash and the bitstream's sequence id.
	 */
	public String[] sendFile(File[] filePath) throws JSONException {
		String[] handle = new String[filePath.length];
		// Logs in only when the status endpoint reports the current token as not authenticated, so
		// later calls reuse the static token.
		if(!getStatus()){
			login();
		}

		Calendar calendar = Calendar.getInstance();

		// One item per calendar year: item "prs_BBBBBB_item" gives the title "prs_BBBBBB_item_"
		// followed by the four-digit year, so uploads in a new year go to a new item.
		String itemYear = item+"_"+calendar.get(Calendar.YEAR);
		
		JSONObject itemObject = checkItemExist(itemYear);
		
		Integer[] bitstreamIds = new Integer[filePath.length];
		
		// With an existing item the files go straight into it. Otherwise each branch below creates
		// the missing levels beneath the deepest one that exists, then creates the item and
		// uploads.
		if(itemObject!=null){
			bitstreamIds = uploadFile((Integer)itemObject.get("id"),filePath,(String) itemObject.get("handle"));
		}else{
			// not exist
			
			JSONObject collection = getCollection(this.collection);
			
			if(collection != null){
				// collection exist
				Integer collectionId = (Integer)collection.get("id");
				// The new item gets the yearly title and today's date, formatted as yyyy-MM-dd, as
				// its issued date.
				JSONObject itemJson = newItem(collectionId,itemYear,new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				bitstreamIds = uploadFile((Integer)itemJson.get("id"),filePath,(String) itemJson.get("handle"));
				itemObject = itemJson;
			}else{
				// collection not exist
				JSONObject community = getCommunity(this.prefix);
				if(community!=null){
					// community exist
					Integer communityId = (Integer)community.get("id");
					JSONObject collectionJson = newCollection(communityId,this.collection);
					Integer collectionId = (Integer)collectionJson.get("id");
					JSONObject itemJson = newItem(collectionId,itemYear,new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					bitstreamIds = uploadFile((Integer)itemJson.get("id"),filePath,(String) itemJson.get("handle"));
					itemObject = itemJson;
				}else{
					// community not exist
					JSONObject topCommunity = newTopCommunity(this.prefix);
					Integer communityId = topCommunity.getInt("id");
					JSONObject collectionJson = newCollection(communityId,this.collection);
					Integer collectionId = (Integer)collectionJson.get("id");
					JSONObject itemJson = newItem(collectionId,itemYear,new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					bitstreamIds = uploadFile((Integer)itemJson.get("id"),filePath,(String) itemJson.get("handle"));
					itemObject = itemJson;
				}
			}
		}
		for(int i=0;i<filePath.length;i++){
			// An item handle "123/45" and sequence id 3 give "123/45/3".
			handle[i] = itemObject.get("handle")+"/"+String.valueOf(bitstreamIds[i]);
		}
		return handle;
	}
	
	public String sendFile(File file) throws JSONException {
		return sendFile(new File[]{file})[0];
	}
	
	
	/**
	 * Reads the authenticated flag from the status endpoint's JSON; processGet throws if the
	 * status call itself fails.
	 */
	private Boolean getStatus() throws JSONException{
		String url = restHost+"status";

		WebResource webResource = client.resource(url);
		
		ClientResponse response = processGet(webResource);
	
		String output = response.getEntity(String.class);
		JSONObject jsonObj = new JSONObject(output);

		Boolean authenticated =(Boolean) jsonObj.get("authenticated");
		
		return authenticated;
	}

	/**
	 * Posts the email and password as JSON and stores the plain response body as the token.
	 */
	private String login() throws JSONException{
		String url = restHost+"login";

		WebResource webResource = client.resource(url);
		
		ClientResponse response = processPost(webResource, loginMap());
		
		token = response.getEntity(String.class);
		
		return token;
	}

	/**
	 * Searches items by dc.title and returns the first match, or null when the result array is
	 * empty; when several items match, only the first is used.
	 */
	private JSONObject checkItemExist(String itemTitle) throws JSONException{
		String url = restHost+"items/find-by-metadata-field";
		WebResource webResource = client.resource(url);
		ClientResponse response = processPost(webResource, searchItem(itemTitle));
		String item = response.getEntity(String.class);

		JSONArray itemJsonArray = new JSONArray(item);
		JSONObject itemJson = null;
		if(itemJsonArray.length() > 0){
			itemJson = itemJsonArray.getJSONObject(0);
		}
		
		
		return itemJson;
	}
	
	/**
	 * Uploads the files one at a time in order, so ids[i] belongs to files[i]; a failure on one
	 * file throws and the remaining files are not sent.
	 */
	private Integer[] uploadFile(Integer itemId, File[] files,String itemHandle) throws JSONException{
		Integer[] ids = new Integer[files.length];
		for(int i=0;i<files.length;i++){
			ids[i] = uploadFile(itemId,files[i],itemHandle);
		}
		return ids;
	}	
	
	
	/**
	 * Builds its own client from the shared config for each upload and targets
	 * items/{itemId}/bitstreams.
	 */
	private Integer uploadFile(Integer itemId, File file,String itemHandle) throws JSONException{
		Client client = Client.create(config);
		
		String url = restHost+"items/"+itemId+"/bitstreams";
		WebResource webResource = client.resource(url);
		return checkExistFileAndUpload(webResource, file,itemHandle);
	}

	/**
	 * The string overload of processPost does not check the status, so any non-200 answer counts
	 * as not found and returns null after the response is closed.
	 */
	private JSONObject getCollection(String collectionName) throws JSONException{
		JSONObject collectionJson= null;
		String url = restHost+"collections/find-collection";
		WebResource webResource = client.resource(url);
		ClientResponse response = processPost(webResource, collectionName);
		
		if(response.getStatus() != 200){
			response.close();
			return null;
		}
		
		String collection = response.getEntity(String.class);
		collectionJson  =new JSONObject(collection);
		return collectionJson;
	}

	/**
	 * Same lookup pattern as getCollection: posts the community name and returns null for any
	 * non-200 status.
	 */
	private JSONObject getCommunity(String communityName) throws JSONException{
		String url = restHost+"communities/find-community";
		WebResource webResource = client.resource(url);
		ClientResponse response = processPost(webResource, communityName);

		if(response.getStatus() != 200){
			response.close();
			return null;
		}
		
		String community = response.getEntity(String.class);
		return new JSONObject(community); 
	}

	
	
	/**
	 * Creates an item with title and issued-date metadata and returns the server's JSON for it,
	 * whose id and handle sendFile uses next.
	 */
	private JSONObject newItem(Integer collectionId, String itemTitle,String date) throws JSONException{
		String url = restHost+"collections/"+collectionId+"/items";
		WebResource webResource = client.resource(url);
		ClientResponse response = processPost(webResource, newItemMap(itemTitle,date));
		String item = response.getEntity(String.class);
		return new JSONObject(item);
	}

	private JSONObject newCollection(Integer communityId,String collectionName) throws JSONException{
		String url = restHost+"communities/"+communityId+"/collections";
		WebResource webResource = client.resource(url);
		
		ClientResponse response = processPost(webResource,newCollection(collectionName));
		
		String collection = response.getEntity(String.class);
		JSONObject collectionJson =new JSONObject(collection);
		return collectionJson;
	}
	
	/**
	 * Posts to communities with no parent, which creates a top-level community.
	 */
	private JSONObject newTopCommunity(String communityName) throws JSONException{
		String url = restHost+"communities";

		WebResource webResource = client.resource(url);
		ClientResponse response = processPost(webResource, newCommunity(communityName));

		String community = response.getEntity(String.class);
		return new JSONObject(community); 
	}
	
	/**
	 * Any status other than 200 becomes a RuntimeException, which propagates out of sendFile and
	 * getFileByHandle.
	 */
	private ClientResponse processGet(WebResource webResource){
		ClientResponse response = webResource.type("application/json").header("rest-dspace-token", token)
		.accept("application/json").get(ClientResponse.class);

		if (response.getStatus() != 200) {
			throw new RuntimeException("Failed : HTTP error code : "
			       + response.getStatus() + response.toString());
		}
		
		return response;
	}
	
	/**
	 * Returns the item's bitstream sequence id for the file. It reuses an existing bitstream when
	 * one with the same MD5 checksum is found whose description equals the item handle, and
	 * otherwise uploads the file with the handle as its description.
	 */
	private Integer checkExistFileAndUpload(WebResource webResource, File file,String itemHandle){
		ClientResponse response = null;
		
		ByteArrayInputStream in = null;
		Integer id = null;
		try {
			
			in = new ByteArrayInputStream(FileUtils.readFileToByteArray(file));
			
			String checksum = DigestUtils.md5Hex(in);
	        System.out.println("newCheckSum:" + checksum);
	        // Hashing consumed the stream; reset moves it back to the start so the upload sends
	        // the full content.
	        in.reset();
	        JSONObject bitstream = getFileBychecksum(checksum,itemHandle);
	        // The description check ties a checksum match to this item, since every upload stores
	        // the item handle as its description.
	        if(bitstream != null && bitstream.get("description").equals(itemHandle)){
	        	id = (Integer)bitstream.get("sequenceId");
	        }
	        
	        if(id == null){
				response = webResource.queryParam("name", file.getName())
				          .queryParam("description", itemHandle)
				          .header("rest-dspace-token", token)
				          .type("application/octet-stream")
				          .accept("application/json").post(ClientResponse.class,in);
				
				if (response.getStatus() != 200) {
					throw new RuntimeException("Failed : HTTP error code : "
					       + response.getStatus() + response.toString());
				}
				
				if(response != null){
					String output = response.getEntity(String.class);
					JSONObject jsonObj = new JSONObject(output);
					
					id = (Integer)jsonObj.get("sequenceId");
				}
	        }
		} catch (FileNotFoundException e) {
			// A missing file surfaces as FileNotFoundException when it is read, and it is caught
			// before the general IOException so it gets its own message.
			throw new RuntimeException("\u6a94\u6848\u627e\u4e0d\u5230", e);
		} catch (IOException e) {
			throw new RuntimeException("\u4e0a\u50b3\u6a94\u6848\u51fa\u932f", e);
		}finally{
			file=null;
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return id;
	}
	
	/**
	 * Serialises the map as a JSON object body, so loginMap becomes an object with email and
	 * password keys; non-200 answers throw RuntimeException.
	 */
	private ClientResponse processPost(WebResource webResource,Map<String,Object> postMap){
		ClientResponse response= webResource.type("application/json").header("rest-dspace-token", token)
		.accept("application/json").post(ClientResponse.class,new JSONObject(postMap).toString());
		
		if (response.getStatus() != 200) {
			throw new RuntimeException("Failed : HTTP error code : "
			       + response.getStatus() + response.toString());
		}
		
		return response;
	}
	
	
	/**
	 * Posts a raw string body without checking the status, leaving callers to inspect the response
	 * status themselves.
	 */
	private ClientResponse processPost(WebResource webResource,String postString){
		ClientResponse response= webResource.type("application/json").header("rest-dspace-token", token)
		.accept("application/json").post(ClientResponse.class,postString);
		
		return response;
	}
	
	/**
	 * Looks up a bitstream by checksum within an item handle; it returns null for a non-200 answer
	 * and also when the body is not valid JSON.
	 */
	private JSONObject getFileBychecksum(String checksum,String item ){
		String url = restHost+"bitstreams/checksum/"+checksum+"/"+item;
		WebResource webResource = client.resource(url);
		ClientResponse response= webResource.type("application/json").header("rest-dspace-token", token)
		.accept("application/json").get(ClientResponse.class);
		if(response.getStatus() == 200){
			String bitstream = response.getEntity(String.class);
			JSONObject bitstreamJson = null;
			try {
				bitstreamJson = new JSONObject(bitstream);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        System.out.println("bitstream:" + bitstream);
			return bitstreamJson;
		}else{
			System.out.println("response.getStatus():" +response.getStatus());
			response.close();
			return null;
		}
	}


	private void outputFile(ClientResponse response)throws IOException {
		
		InputStream stream = response.getEntityInputStream();
		File targetFile = new File("d://download.pdf");
		FileUtils.copyInputStreamToFile(stream, targetFile);
	}
	
	/**
	 * Login body holding the instance's email and password.
	 */
	private Map<String,Object> loginMap(){
		Map<String,Object> map = new HashMap<String, Object>();
		
		map.put("email", userName);
		map.put("password", passwd);
		return map;
	}
	
	private Map<String,Object> newCommunity(String communityName){
		Map<String,Object> map = new HashMap<String, Object>();
		
		map.put("name", communityName);
		return map;
	}
	
	private Map<String,Object> newCollection(String collectionName){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("name", collectionName);
		return map;
	}
	
	/**
	 * Produces
	 * {"metadata":[{"key":"dc.title","value":title},{"key":"dc.date.issued","value":date}]} as the
	 * body for a new item.
	 */
	private Map<String,Object> newItemMap(String title, String date){
		
		//dc.title
		//dc.date.issued
		List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
		Map<String,Object> titleMap= new HashMap<String, Object>();
		titleMap.put("key", "dc.title");
		titleMap.put("value", title);
		
		Map<String,Object> dateMap= new HashMap<String, Object>();
		dateMap.put("key", "dc.date.issued");
		dateMap.put("value", date);
		
		maps.add(titleMap);
		maps.add(dateMap);
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("metadata", maps);
		
		return map;
	}
	
	/**
	 * Search body for find-by-metadata-field, a single key and value pair on dc.title.
	 */
	private Map<String,Object> searchItem(String title){
		Map<String,Object> titleMap= new HashMap<String, Object>();
		titleMap.put("key", "dc.title");
		titleMap.put("value", title);
		
		return titleMap;
	}
}
