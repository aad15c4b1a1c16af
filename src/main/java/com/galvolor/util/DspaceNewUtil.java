/*
 * Stores and retrieves files in a DSpace repository through its REST API, using one shared Jersey
 * client and a session token kept in static fields. Each upload builds a four-level name path from
 * communitySys, an organisation id, a year and an item name. It then checks that path from the
 * item upward, reuses the deepest level that exists, and creates the missing levels top down
 * before adding the files as bitstreams. Before each file is sent, its MD5 is looked up in the
 * target collection, and content already stored there returns its existing bitstream id instead.
 * Community and collection ids are cached by name in dspaceMap. restHost and communitySys must be
 * set before use, and uploads and deletions check authentication and log in first.
 */
package com.galvolor.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.galvolor.exception.DspaceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

import javax.ws.rs.core.MediaType;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class DspaceNewUtil
{
    /**
     * Replaced only by login and sent as the rest-dspace-token header on every request;
     * getFileBySn and getFileSizeBySn never log in, so they use whatever token an earlier upload
     * or delete left here.
     */
    private static String token = "";

    /**
     * Every endpoint path is appended directly to this value with no separator, so it needs its
     * trailing slash, as the default in main has.
     */
    private static String restHost = "";

    private static ClientConfig config = new DefaultClientConfig();

    /**
     * Used by every request except uploadFile, which builds its own Client from the same config.
     */
    private static Client client = Client.create(config);

    /**
     * Prefix of every repository name built here: the top community is this value plus
     * "_community", and organisation, collection and item names all start with this value and an
     * underscore.
     */
    private static String communitySys = "";

    /**
     * Posted together with passwd as the JSON login body built by loginMap.
     */
    private static String userName = "user@mail.example";

    private static String passwd = "PASSWORD_PLACEHOLDER";

    /**
     * Caches community and collection names to their ids. Entries are added by lookups and by
     * creations and removed when deleteCollection deletes that collection, so a cached id is
     * returned without asking the server.
     */
    private static Map<String, Integer> dspaceMap = new HashMap<String, Integer>();

    /**
     * Written to only by deleteCollection, which logs each deletion's result next to the
     * collection name.
     */
    private static Log log = LogFactory.getLog(DspaceNewUtil.class);

    public static String getRestHost()
    {
        return restHost;
    }

    public static void setRestHost(String restHost)
    {
        DspaceNewUtil.restHost = restHost;
    }

    public static String getCommunitySys()
    {
        return communitySys;
    }

    public static void setCommunitySys(String communitySys)
    {
        DspaceNewUtil.communitySys = communitySys;
    }

    /**
     * Sets both values in one call; uploads read communitySys each time they build names, so it
     * must be set before the first upload.
     */
    public static void setProperty(String restHost, String communitySys)
    {
        DspaceNewUtil.restHost = restHost;
        DspaceNewUtil.communitySys = communitySys;
    }

    /**
     * Any DspaceException is only printed, and the list of collections found is discarded.
     */
    public static void main(String args[])
    {
        try
        {
            setRestHost(System.getProperty("dspace.rest", "http://203.0.113.10:8099/rest/"));
            // Sample run against the dspace.rest host. It lists system "test" collections for year "2013".
            getCollectionIdByCommunity("test", "2013");
        }
        catch (DspaceException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 依據檔案的Id取出檔案, 透過 REST
     *
     * @param sn
     * @return InputStream
     * @throws DspaceException
     */
    public static InputStream getFileBySn(String sn)
            throws DspaceException
    {
        // Returns the bitstream's content as a stream taken from the live response; processGet has
        // already thrown for any status other than 200, and the caller owns the returned stream.
        String url = restHost + "bitstreams/" + sn + "/retrieve";
        WebResource webResource = client.resource(url);
        ClientResponse response = processGet(webResource);
        return response.getEntityInputStream();
    }

    /**
     * 取出檔案的大小
     *
     * @param sn
     * @return fileSize
     * @throws DspaceException
     */
    public static Integer getFileSizeBySn(String sn)
            throws DspaceException
    {
        // Fetches the bitstream's JSON record rather than its content and returns its sizeBytes
        // field cast to Integer; processGet throws on any non-200 reply.
        String url = restHost + "bitstreams/" + sn;
        WebResource webResource = client.resource(url);
        ClientResponse response = processGet(webResource);
        String data = response.getEntity(String.class);
        JSONObject dataJson = new JSONObject(data);
        return (Integer) dataJson.get("sizeBytes");
    }

    /**
     * 上傳檔案
     *
     * @param org_id
     * @param filePath
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String[] sendFile(String org_id, String[] filePath, String itemName)
            throws DspaceException
    {

        // Paths become File objects without any existence check; a missing file only surfaces
        // later as a DspaceException thrown from the upload loop once a branch reaches it.
        File[] fileArray = new File[filePath.length];
        for (int i = 0; i < filePath.length; i++)
        {
            fileArray[i] = new File(filePath[i]);
        }
        return sendFile(org_id, fileArray, itemName);
    }

    /**
     * 上傳檔案
     *
     * @param org_id
     * @param filePath
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String sendFile(String org_id, String filePath, String itemName)
            throws DspaceException
    {
        // Wraps the single path in a one-element array and returns element 0 of the array result.
        return sendFile(org_id, new String[] { filePath }, itemName)[0];
    }

    /**
     * 上傳檔案, 使用今年的年份
     *
     * @param org_id
     * @param files
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String[] sendFile(String org_id, File[] files, String itemName)
            throws DspaceException
    {
        // The year segment of the collection and item names is the current year of the default
        // calendar, so uploads made after the year turns land in a new collection and item.
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        return sendFileWithYear(year, org_id, files, itemName);
    }

    /**
     * 上傳檔案
     *
     * @param org_id
     * @param file
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String sendFile(String org_id, File file, String itemName)
            throws DspaceException
    {
        // One-element wrapper around the File array overload; result 0 is the bitstream id for
        // this file.
        return sendFile(org_id, new File[] { file }, itemName)[0];
    }

    /**
     * 上傳檔案
     * 
     * @param year
     * @param org_id
     * @param filePath
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String[] sendFileWithYear(String year, String org_id, String[] filePath, String itemName)
            throws DspaceException
    {

        // Same conversion as the year-less sendFile, but the caller supplies the year used in the
        // names.
        File[] fileArray = new File[filePath.length];
        for (int i = 0; i < filePath.length; i++)
        {
            fileArray[i] = new File(filePath[i]);
        }
        return sendFileWithYear(year, org_id, fileArray, itemName);
    }

    /**
     * 上傳檔案
     *
     * @param year
     * @param org_id
     * @param filePath
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String sendFileWithYear(String year, String org_id, String filePath, String itemName)
            throws DspaceException
    {
        // One-element wrapper; the year is passed through unchanged into the collection and item
        // names.
        return sendFileWithYear(year, org_id, new String[] { filePath }, itemName)[0];
    }

    /**
     * 上傳檔案
     *
     * @param year
     * @param org_id
     * @param file
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String sendFileWithYear(String year, String org_id, File file, String itemName)
            throws DspaceException
    {
        // One-element wrapper around the File array overload with an explicit year.
        return sendFileWithYear(year, org_id, new File[] { file }, itemName)[0];
    }

    /**
     * 上傳檔案
     *
     * @param year
     * @param org_id
     * @param files
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String[] sendFileWithYear(String year, String org_id, File[] files, String itemName)
            throws DspaceException
    {

        // One result slot per input file, filled from bitstreamIds after whichever of the five
        // branches runs.
        String[] sn = new String[files.length];

        // Logs in only when the status endpoint reports the current token as not authenticated; a
        // failed status request throws before anything is looked up.
        if (!getStatus())
        {
            login();
        }

        // With communitySys "hr", org_id "A1", year "2013" and itemName "r1", the names are
        // "hr_community", "hr_A1_community", "hr_A1_2013_collection" and "hr_A1_2013_r1". Lookups
        // match these exact strings, so a changed scheme will not find objects created under the
        // old one.
        String realCommunitySys = communitySys + "_community";
        String realCommunityOrg = communitySys + "_" + org_id + "_community";
        String realCollectionYear = communitySys + "_" + org_id + "_" + year + "_collection";
        String realItemName = communitySys + "_" + org_id + "_" + year + "_" + itemName;

        // Items are not cached in dspaceMap, so this lookup goes to the server on every upload.
        Integer itemId = checkItemExist(realItemName); // 檢查item是否存在

        // This array is replaced by each branch's result, which holds one id per file in input
        // order.
        Integer bitstreamIds[] = new Integer[files.length];

        // step 1, item 存在
        if (itemId != null)
        {
            // The collection id is needed here only to scope the checksum lookup to this
            // collection.
            Integer collectionYearId = getCollectionId(realCollectionYear);// 這一定不會是null
            // Files whose content already exists in the collection return the existing bitstream
            // id and are not sent again.
            bitstreamIds = checkExistFileAndUpload(itemId, files, collectionYearId);
        }

        // step 2, step 1 item不存在，collection 存在
        else
        {
            Integer collectionYearId = getCollectionId(realCollectionYear);
            if (collectionYearId != null)
            {
                // The item is created inside the helper, and only once a file is found missing
                // from the collection, so a batch made entirely of already stored content creates
                // no item.
                bitstreamIds = checkExistFileAndUploadCreateItem(files, collectionYearId, realItemName);
            }

            // step 3, step 1,2 都不存在，community 存在
            else
            {
                Integer communityOrgId = getCommunityId(realCommunityOrg);
                if (communityOrgId != null)
                {
                    // Missing levels are created top down because each creation needs its parent's
                    // id; newCollection also caches the new collection id for later uploads.
                    collectionYearId = newCollection(communityOrgId, realCollectionYear);
                    // The new item's dc.date.issued is today's date formatted as yyyy-MM-dd in the
                    // default time zone.
                    itemId = newItem(collectionYearId, realItemName, new SimpleDateFormat("yyyy-MM-dd")
                            .format(new Date()));
                    bitstreamIds = checkExistFileAndUpload(itemId, files, collectionYearId);
                }

                // step 4, step 1,2,3都不存在，但 root community 存在
                else
                {
                    // Step 4 runs only when neither the organisation community nor anything below
                    // it exists, so the organisation community, collection and item are all
                    // created under the existing top community.
                    Integer communitySysId = getCommunityId(realCommunitySys);
                    if (communitySysId != null)
                    {
                        communityOrgId = newSubCommunity(communitySysId, realCommunityOrg);
                        collectionYearId = newCollection(communityOrgId, realCollectionYear);
                        itemId = newItem(collectionYearId, realItemName, new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date()));
                        bitstreamIds = checkExistFileAndUpload(itemId, files, collectionYearId);
                    }

                    // step 5, 要新增至少一層以上的community
                    else
                    {
                        // Nothing in the path exists, so all four levels are created, each under
                        // the id the previous call returned.
                        communitySysId = newTopCommunity(realCommunitySys);
                        communityOrgId = newSubCommunity(communitySysId, realCommunityOrg);
                        collectionYearId = newCollection(communityOrgId, realCollectionYear);
                        itemId = newItem(collectionYearId, realItemName, new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date()));
                        bitstreamIds = checkExistFileAndUpload(itemId, files, collectionYearId);
                    }
                }
            }
        }

        // These are bitstream ids, the same values getFileBySn, getFileSizeBySn and deleteFile
        // take as sn.
        for (int i = 0; i < files.length; i++)
            sn[i] = String.valueOf(bitstreamIds[i]);
        return sn;
    }

    /**
     * 上傳檔案
     *
     * @param year
     * @param org_id
     * @param fileName
     * @param ins
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String sendFile(String year, String org_id, String fileName, InputStream ins, String itemName)
            throws DspaceException
    {
        // One-element wrapper around the stream array overload; the stream is read fully and
        // closed by the helper it reaches.
        return sendFile(year, org_id, new String[] { fileName }, new InputStream[] { ins }, itemName)[0];
    }

    /**
     * 上傳檔案
     *
     * @param year
     * @param org_id
     * @param fileNames
     * @param ins
     * @param itemName
     * @return sn
     * @throws DspaceException
     */
    public static String[] sendFile(String year, String org_id, String[] fileNames, InputStream[] ins, String itemName)
            throws DspaceException
    {
        // fileNames and ins are matched by index and must have the same length. Each stream is
        // read into memory and closed by the chosen helper, so callers cannot reuse ins after this
        // call.
        String[] sn = new String[ins.length];
        if (!getStatus())
        {
            login();
        }

        // Same four names as the File version; the year comes from the caller, not the calendar.
        String realCommunitySys = communitySys + "_community";
        String realCommunityOrg = communitySys + "_" + org_id + "_community";
        String realCollectionYear = communitySys + "_" + org_id + "_" + year + "_collection";
        String realItemName = communitySys + "_" + org_id + "_" + year + "_" + itemName;

        Integer itemId = checkItemExist(realItemName); // 檢查item是否存在

        Integer bitstreamIds[] = new Integer[ins.length];

        // step 1, item 存在
        if (itemId != null)
        {
            Integer collectionYearId = getCollectionId(realCollectionYear);// 這一定不會是null
            // The stream helpers take the file name from fileNames[i], since a stream carries no
            // name of its own.
            bitstreamIds = checkExistFileAndUpload(itemId, fileNames, ins, collectionYearId);
        }

        // step 2, step 1 item不存在，collection 存在
        else
        {
            Integer collectionYearId = getCollectionId(realCollectionYear);
            if (collectionYearId != null)
            {
                // As in the File version, the item is created only when the first new content is
                // met.
                bitstreamIds = checkExistFileAndUploadCreateItem(fileNames, ins, collectionYearId, realItemName);
            }

            // step 3, step 1,2 都不存在，community 存在
            else
            {
                Integer communityOrgId = getCommunityId(realCommunityOrg);
                if (communityOrgId != null)
                {
                    // Creation order again follows parent ids: collection under the existing
                    // organisation community, then the item in it.
                    collectionYearId = newCollection(communityOrgId, realCollectionYear);
                    itemId = newItem(collectionYearId, realItemName, new SimpleDateFormat("yyyy-MM-dd")
                            .format(new Date()));
                    bitstreamIds = checkExistFileAndUpload(itemId, fileNames, ins, collectionYearId);
                }

                // step 4, step 1,2,3都不存在，但 root community 存在
                else
                {
                    Integer communitySysId = getCommunityId(realCommunitySys);
                    if (communitySysId != null)
                    {
                        communityOrgId = newSubCommunity(communitySysId, realCommunityOrg);
                        collectionYearId = newCollection(communityOrgId, realCollectionYear);
                        itemId = newItem(collectionYearId, realItemName, new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date()));
                        bitstreamIds = checkExistFileAndUpload(itemId, fileNames, ins, collectionYearId);
                    }

                    // step 5, 要新增至少一層以上的community
                    else
                    {
                        // Creates the top community, which newTopCommunity also caches by name.
                        communitySysId = newTopCommunity(realCommunitySys);
                        communityOrgId = newSubCommunity(communitySysId, realCommunityOrg);
                        collectionYearId = newCollection(communityOrgId, realCollectionYear);
                        itemId = newItem(collectionYearId, realItemName, new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date()));
                        bitstreamIds = checkExistFileAndUpload(itemId, fileNames, ins, collectionYearId);
                    }
                }
            }
        }

        for (int i = 0; i < fileNames.length; i++)
            sn[i] = String.valueOf(bitstreamIds[i]);
        return sn;
    }

    /**
     * 確認是否換登入
     *
     * @return Boolean
     * @throws DspaceException
     */
    private static Boolean getStatus()
            throws DspaceException
    {
        // Asks the server whether the current token is authenticated. processGet throws on any
        // non-200 status, and the result is the authenticated flag of the JSON reply.
        String url = restHost + "status";
        WebResource webResource = client.resource(url);

        ClientResponse response = processGet(webResource);
        String output = response.getEntity(String.class);

        JSONObject jsonObj = new JSONObject(output);
        Boolean authenticated = (Boolean) jsonObj.get("authenticated");

        return authenticated;
    }

    /**
     * 登入REST
     *
     * @return token
     * @throws DspaceException
     */
    private static String login()
            throws DspaceException
    {
        String url = restHost + "login";
        WebResource webResource = client.resource(url);
        // Posts the credentials from loginMap as a JSON object; a non-200 reply throws before the
        // token is changed.
        ClientResponse response = processPost(webResource, loginMap());

        // The whole response body is stored as the token and sent by every later request.
        token = response.getEntity(String.class);
        return token;
    }

    /**
     * 檢查Item是否存在
     *
     * @param itemTitle
     * @return itemId
     */
    private static Integer checkItemExist(String itemTitle)
    {
        // Posts {"key":"dc.title","value":itemTitle} to the find endpoint. processPost2 does not
        // throw, so any non-200 status is returned here as null and callers treat it as no item.
        String url = restHost + "items/find-by-metadata-field2";
        WebResource webResource = client.resource(url);
        ClientResponse response = processPost2(webResource, searchItem(itemTitle));

        if (response.getStatus() != 200)
        {
            response.close();
            return null;
        }

        String item = response.getEntity(String.class);
        // The body is parsed as a bare integer id; a non-numeric body throws
        // NumberFormatException.
        return Integer.valueOf(item);
    }

    /**
     * 取collection id
     *
     * @param collectionName
     * @return collectionId
     */
    private static Integer getCollectionId(String collectionName)
    {

        // A cache hit skips the request. A null result is never cached, so a missing collection is
        // asked about again on each call.
        if (dspaceMap.get(collectionName) != null)
            return dspaceMap.get(collectionName);

        JSONObject collectionJson = null;

        String url = restHost + "collections/find-collection";
        WebResource webResource = client.resource(url);
        // Calls the String overload, which sends the bare name as the body and does not check the
        // status, so a non-200 reply is handled just below as not found.
        ClientResponse response = processPost(webResource, collectionName);

        if (response.getStatus() != 200)
        {
            response.close();
            return null;
        }

        String collection = response.getEntity(String.class);
        collectionJson = new JSONObject(collection);
        Integer collectionId = (Integer) collectionJson.get("id");

        // Caches the id under the full collection name, the same key deleteCollection later
        // removes.
        dspaceMap.put(collectionName, collectionId);
        return collectionId;
    }

    /**
     * 取community id
     *
     * @param communityName
     * @return communityId
     */
    private static Integer getCommunityId(String communityName)
    {
        // Same cache-first lookup as getCollectionId, against the community find endpoint;
        // not-found results are not cached.
        if (dspaceMap.get(communityName) != null)
            return dspaceMap.get(communityName);

        String url = restHost + "communities/find-community";
        WebResource webResource = client.resource(url);
        ClientResponse response = processPost(webResource, communityName);

        if (response.getStatus() != 200)
        {
            response.close();
            return null;
        }

        String community = response.getEntity(String.class);
        Integer communityId = (Integer) new JSONObject(community).get("id");

        // Cached so later uploads for the same organisation or system skip this request.
        dspaceMap.put(communityName, communityId);
        return communityId;
    }

    /**
     * 新增item
     *
     * @param collectionId
     * @param itemTitle
     * @param date
     * @return itemId
     * @throws DspaceException
     */
    private static Integer newItem(Integer collectionId, String itemTitle, String date)
            throws DspaceException
    {
        // Posts the metadata body from newItemMap to the collection's items endpoint; processPost
        // throws on a non-200 reply, and the new id comes from the reply's id field. Item ids are
        // not cached.
        String url = restHost + "collections/" + collectionId + "/items";
        WebResource webResource = client.resource(url);
        ClientResponse response = processPost(webResource, newItemMap(itemTitle, date));
        String item = response.getEntity(String.class);
        return (Integer) new JSONObject(item).get("id");
    }

    /**
     * 新增collection
     *
     * @param communityId
     * @param collectionName
     * @return collectionId
     * @throws DspaceException
     */
    private static Integer newCollection(Integer communityId, String collectionName)
            throws DspaceException
    {
        String url = restHost + "communities/" + communityId + "/collections";
        WebResource webResource = client.resource(url);
        // newCollection(collectionName) resolves to the one-argument overload that builds the
        // {"name": ...} body, not to this method.
        ClientResponse response = processPost(webResource, newCollection(collectionName));

        String collection = response.getEntity(String.class);
        Integer collectionId = (Integer) new JSONObject(collection).get("id");

        // Caching the new id lets checksum lookups and later uploads to this collection skip the
        // find request.
        dspaceMap.put(collectionName, collectionId);
        return collectionId;
    }

    /**
     * 新增community
     *
     * @param communityName
     * @return communityId
     * @throws DspaceException
     */
    private static Integer newTopCommunity(String communityName)
            throws DspaceException
    {
        String url = restHost + "communities";
        WebResource webResource = client.resource(url);
        // Posting to the root communities endpoint creates a community with no parent.
        ClientResponse response = processPost(webResource, newCommunity(communityName));

        String community = response.getEntity(String.class);
        Integer communityId = (Integer) new JSONObject(community).get("id");

        dspaceMap.put(communityName, communityId);
        return communityId;
    }

    /**
     * 新增Sub community
     *
     * @param communityId
     * @param communityName
     * @return sub communityId
     * @throws DspaceException
     */
    private static Integer newSubCommunity(Integer communityId, String communityName)
            throws DspaceException
    {
        String url = restHost + "communities/" + communityId + "/communities";
        WebResource webResource = client.resource(url);
        // Posting under communities/{id}/communities makes the new community a child of
        // communityId.
        ClientResponse response = processPost(webResource, newCommunity(communityName));
        String community = response.getEntity(String.class);
        Integer subCommunityId = (Integer) new JSONObject(community).get("id");
        dspaceMap.put(communityName, subCommunityId);
        return subCommunityId;
    }

    /**
     * 傳送GET Request
     *
     * @param webResource
     * @return ClientResponse
     * @throws DspaceException
     */
    private static ClientResponse processGet(WebResource webResource)
            throws DspaceException
    {

        // Every GET sends the token header and JSON content and accept types. Any status other
        // than 200 throws DspaceException with the status and the response's description in the
        // message.
        ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                .header("rest-dspace-token", token).accept(MediaType.APPLICATION_JSON)
                .get(ClientResponse.class);

        if (response.getStatus() != 200)
            throw new DspaceException("Failed : HTTP error code : "
                    + response.getStatus() + response.toString());

        return response;

    }

    /**
     * 檢查檔案是否已經存在，並上傳檔案
     *
     * @param itemId
     * @param files
     * @param collectionId
     * @return fileId
     * @throws DspaceException
     */
    private static Integer[] checkExistFileAndUpload(Integer itemId, File[] files, Integer collectionId)
            throws DspaceException
    {
        // ids keeps input order, so entry i of the result belongs to files[i].
        List<Integer> ids = new ArrayList<Integer>();

        for (File file : files)
        {
            // Each file is read fully into memory so the same bytes can be hashed and then
            // uploaded.
            ByteArrayInputStream in = null;
            Integer id = null;
            try
            {
                // file 轉成 inputstream;
                in = new ByteArrayInputStream(FileUtils.readFileToByteArray(file));
                // md5Hex reads the stream to its end. The reset that follows rewinds a
                // ByteArrayInputStream to position 0, since no mark was set, so uploadFile sends
                // the same bytes that were hashed.
                String checksum = DigestUtils.md5Hex(in);
                // 重設inputStream
                in.reset();

                // 查詢檔案是否存在
                id = getFileBychecksum(checksum, collectionId);

                // 上傳檔案
                if (id == null)
                    id = uploadFile(itemId, file.getName(), in);
            }
            catch (FileNotFoundException e)
            {
                // A missing file aborts the whole batch with a DspaceException; bitstreams already
                // uploaded for earlier files stay on the server. This catch must come before the
                // IOException catch, since FileNotFoundException is a subclass.
                e.printStackTrace();
                throw new DspaceException("\u6a94\u6848\u627e\u4e0d\u5230");
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new DspaceException("\u4e0a\u50b3\u6a94\u6848\u51fa\u932f");
            }
            finally
            {
                // 釋放
                file = null;
                // in is still null here when reading the file failed, hence the null check before
                // closing.
                try
                {
                    if (in != null)
                        in.close();

                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            ids.add(id);
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * 檢查檔案是否已經存在，並上傳檔案(需要新增item)
     *
     * @param files
     * @param collectionId
     * @param itemName
     * @return fileId
     * @throws DspaceException
     */
    private static Integer[] checkExistFileAndUploadCreateItem(File[] files, Integer collectionId, String itemName)
            throws DspaceException
    {

        // Shared across the loop so at most one item is created, for the first file whose content
        // is not yet in the collection.
        Integer itemId = null;
        List<Integer> ids = new ArrayList<Integer>();

        for (File file : files)
        {
            ByteArrayInputStream in = null;
            Integer id = null;
            try
            {
                in = new ByteArrayInputStream(FileUtils.readFileToByteArray(file));
                String checksum = DigestUtils.md5Hex(in);
                // 重設inputStream
                in.reset();

                // 查詢檔案是否存在
                id = getFileBychecksum(checksum, collectionId);

                // file not exist
                if (id == null)
                {
                    // 檔案上傳
                    if (itemId == null)
                        itemId = newItem(collectionId, itemName, new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date()));
                    // Every later new file goes into the item created for the first one.
                    id = uploadFile(itemId, file.getName(), in);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                throw new DspaceException("\u6a94\u6848\u627e\u4e0d\u5230");
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new DspaceException("\u4e0a\u50b3\u6a94\u6848\u51fa\u932f");
            }
            finally
            {
                // 釋放
                file = null;
                try
                {
                    if (in != null)
                        in.close();

                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            // Content already in the collection contributes its existing id, which may belong to a
            // different item in that collection.
            ids.add(id);
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * 上傳檔案至Dspace
     *
     * @param itemId
     * @param fileName
     * @param in
     * @return fileId
     * @throws DspaceException
     */
    private static Integer uploadFile(Integer itemId, String fileName, InputStream in)
            throws DspaceException
    {
        Integer id = null;
        ClientResponse response = null;

        // A fresh Client is created for each upload instead of using the shared one; both are
        // built from the same config.
        Client client = Client.create(config);
        String url = restHost + "items/" + itemId + "/bitstreams";
        WebResource webResource = client.resource(url);
        // Sends the raw bytes as application/octet-stream with the file name as the name query
        // parameter, plus the token header.
        response = webResource.queryParam("name", fileName)
                .header("rest-dspace-token", token).type("application/octet-stream")
                .accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, in);

        // Any status other than 200 throws, which aborts the caller's whole batch; otherwise the
        // reply's id field is the new bitstream id.
        if (response.getStatus() != 200)
            throw new DspaceException("Failed : HTTP error code : "
                    + response.getStatus() + response.toString());
        if (response != null)
        {
            String output = response.getEntity(String.class);
            JSONObject jsonObj = new JSONObject(output);
            id = (Integer) jsonObj.get("id");
        }
        return id;
    }

    /**
     * 傳送遠端POST Request
     *
     * @param webResource
     * @param postMap
     * @return ClientResponse
     * @throws DspaceException
     */
    private static ClientResponse processPost(WebResource webResource, Map<String, Object> postMap)
            throws DspaceException
    {
        // Serialises the map as one JSON object body; a nested list, as in newItemMap, becomes a
        // JSON array. Any non-200 reply throws.
        ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                .header("rest-dspace-token", token).accept(MediaType.APPLICATION_JSON)
                .post(ClientResponse.class, (new JSONObject(postMap)).toString());
        if (response.getStatus() != 200)
            throw new DspaceException("Failed : HTTP error code : "
                    + response.getStatus() + response.toString());
        return response;
    }

    /**
     * 傳送遠端POST Request
     *
     * @param webResource
     * @param postMap
     * @return ClientResponse
     */
    private static ClientResponse processPost2(WebResource webResource, Map<String, Object> postMap)
    {
        // Same request as the map-based processPost, but returns the response whatever its status,
        // leaving the caller to check it and close a failed response.
        ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                .header("rest-dspace-token", token).accept(MediaType.APPLICATION_JSON)
                .post(ClientResponse.class, (new JSONObject(postMap)).toString());
        return response;
    }

    /**
     * 傳送遠端POST Request
     *
     * @param webResource
     * @param postString
     * @return ClientResponse
     */
    private static ClientResponse processPost(WebResource webResource, String postString)
    {
        // Posts postString as the body unchanged, labelled as JSON, and returns the response
        // whatever its status.
        ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                .header("rest-dspace-token", token).accept(MediaType.APPLICATION_JSON)
                .post(ClientResponse.class, postString);
        return response;
    }

    /**
     * 透過比對檔案校驗及所在的collection id來檢查檔案是否已存在
     *
     * @param checksum
     * @param collectionId
     * @return bitstream id
     */
    private static Integer getFileBychecksum(String checksum, Integer collectionId)
    {
        // The checksum and collection id form the URL path. A 200 reply carries the matching
        // bitstream id as a bare integer; any other status means no match, and that response is
        // closed.
        String url = restHost + "bitstreams/checksum2/" + checksum + "/" + collectionId;
        WebResource webResource = client.resource(url);
        ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                .header("rest-dspace-token", token).accept(MediaType.APPLICATION_JSON)
                .get(ClientResponse.class);
        if (response.getStatus() == 200)
        {
            String bitstream = response.getEntity(String.class);
            return Integer.valueOf(bitstream);
        }
        response.close();
        return null;
    }

    /**
     * 登入基本資料
     *
     * @return HashMap<String, Object>
     */
    private static Map<String, Object> loginMap()
    {
        // Keys email and password form the login body that login posts.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("email", userName);
        map.put("password", passwd);
        return map;
    }

    /**
     * 建立community基本資料
     *
     * @param communityName
     * @return HashMap<String, Object>
     */
    private static Map<String, Object> newCommunity(String communityName)
    {
        // {"name": communityName} body, used for both top and sub communities.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", communityName);
        return map;
    }

    /**
     * 建立collection基本資料
     *
     * @param collectionName
     * @return HashMap<String, Object>
     */
    private static Map<String, Object> newCollection(String collectionName)
    {
        // {"name": collectionName} body posted by the two-argument newCollection.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", collectionName);
        return map;
    }

    /**
     * 建立item基本資料
     *
     * @param title
     * @param date
     * @return map
     */
    private static Map<String, Object> newItemMap(String title, String date)
    {
        // Builds
        // {"metadata":[{"key":"dc.title","value":title},{"key":"dc.date.issued","value":date}]};
        // the title must equal the name checkItemExist searches for, or the item will not be found
        // later.
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        Map<String, Object> titleMap = new HashMap<String, Object>();
        titleMap.put("key", "dc.title");
        titleMap.put("value", title);

        Map<String, Object> dateMap = new HashMap<String, Object>();
        dateMap.put("key", "dc.date.issued");
        dateMap.put("value", date);

        maps.add(titleMap);
        maps.add(dateMap);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("metadata", maps);
        return map;
    }

    /**
     * 建立查詢item基本資料
     *
     * @param title
     * @return map
     */
    private static Map<String, Object> searchItem(String title)
    {
        // A single key/value object, not wrapped in a metadata list, matched against dc.title by
        // checkItemExist.
        Map<String, Object> titleMap = new HashMap<String, Object>();
        titleMap.put("key", "dc.title");
        titleMap.put("value", title);
        return titleMap;
    }

    /**
     * 檢查檔案是否已經存在，並上傳檔案(需要新增item)
     *
     * @param fileNames
     * @param ins
     * @param collectionId
     * @param itemName
     * @return fileId
     * @throws DspaceException
     */
    private static Integer[] checkExistFileAndUploadCreateItem(String[] fileNames, InputStream[] ins,
            Integer collectionId, String itemName)
            throws DspaceException
    {

        // Created on the first stream whose content is new and reused for the rest of the batch.
        Integer itemId = null;
        List<Integer> ids = new ArrayList<Integer>();

        for (int i = 0; i < fileNames.length; i++)
        {
            // The caller's stream is copied into memory so it can be hashed and then uploaded,
            // which a plain InputStream cannot do twice.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream stream1 = null, stream2 = null;

            try
            {
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = ins[i].read(buffer)) > -1)
                    baos.write(buffer, 0, len);
                baos.flush();
                // Each toByteArray call returns a separate copy: stream1 is consumed by the MD5
                // digest, stream2 is sent only if the content is new.
                stream1 = new ByteArrayInputStream(baos.toByteArray());
                stream2 = new ByteArrayInputStream(baos.toByteArray());
                Integer id = null;
                // check file exist
                String checksum = DigestUtils.md5Hex(stream1);
                id = getFileBychecksum(checksum, collectionId);

                // file not exist
                if (id == null)
                {
                    // 檔案上傳
                    if (itemId == null)
                        itemId = newItem(collectionId, itemName, new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date()));
                    id = uploadFile(itemId, fileNames[i], stream2);
                }
                // ids keeps input order, so entry i belongs to fileNames[i].
                ids.add(id);
            }

            catch (IOException e)
            {
                // A read failure or failed upload aborts the batch; earlier uploads in it remain
                // on the server.
                e.printStackTrace();
                throw new DspaceException("\u4e0a\u50b3\u6a94\u6848\u51fa\u932f");
            }
            finally
            {
                // 釋放
                try
                {
                    // The caller's stream is closed here on success and on failure alike.
                    ins[i].close();
                    baos.close();
                    if (stream1 != null)
                        stream1.close();
                    if (stream2 != null)
                        stream2.close();

                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * 檢查檔案是否已經存在，並上傳檔案
     *
     * @param itemId
     * @param fileNames
     * @param ins
     * @param collectionId
     * @return fileId
     * @throws DspaceException
     */
    private static Integer[] checkExistFileAndUpload(Integer itemId, String[] fileNames, InputStream[] ins,
            Integer collectionId)
            throws DspaceException
    {

        List<Integer> ids = new ArrayList<Integer>();

        // Same copy, hash and upload steps as the item-creating variant, but into an item that
        // already exists.
        for (int i = 0; i < fileNames.length; i++)
        {
            InputStream stream1 = null, stream2 = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try
            {
                byte[] buffer = new byte[1024];
                int len;
                // Reads until -1; the whole content sits in baos before hashing starts.
                while ((len = ins[i].read(buffer)) > -1)
                    baos.write(buffer, 0, len);

                baos.flush();
                stream1 = new ByteArrayInputStream(baos.toByteArray());
                stream2 = new ByteArrayInputStream(baos.toByteArray());

                String fileName = fileNames[i];
                Integer id = null;
                // check file exist
                String checksum = DigestUtils.md5Hex(stream1);
                // The lookup is scoped to collectionId, so identical content stored in another
                // collection is uploaded again.
                id = getFileBychecksum(checksum, collectionId);

                // 上傳檔案
                if (id == null)
                    id = uploadFile(itemId, fileName, stream2);
                ids.add(id);
            }

            catch (IOException e)
            {
                e.printStackTrace();
                throw new DspaceException("\u4e0a\u50b3\u6a94\u6848\u51fa\u932f");
            }

            finally
            {
                // 釋放
                try
                {
                    // Closing ins[i] here means each caller stream is consumed exactly once by
                    // this call.
                    ins[i].close();
                    baos.close();
                    if (stream1 != null)
                        stream1.close();
                    if (stream2 != null)
                        stream2.close();

                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * 依據檔案的Id刪除檔案
     *
     * @param sn
     * @return boolean
     * @throws DspaceException
     */
    public static boolean deleteFile(String sn)
            throws DspaceException
    {
        // Logs in first if needed. Unlike the GET helpers, a non-200 reply returns false instead
        // of throwing.
        if (!getStatus())
            login();

        String url = restHost + "bitstreams/" + sn;
        WebResource webResource = client.resource(url);
        ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                .header("rest-dspace-token", token).accept(MediaType.APPLICATION_JSON)
                .delete(ClientResponse.class);
        // The response is closed before its status code is read.
        response.close();

        if (response.getStatus() != 200)
            return false;

        return true;
    }

    /**
     * 將系統中所有collection撈出來並過濾出該年份存放目錄id List
     *
     * @param sys
     * @param year
     *            (2013)
     * @return List<Map>
     * @throws DspaceException
     */
    private static List<Map> getCollectionIdByCommunity(String sys, String year)
            throws DspaceException
    {
        // The top community name is built from the sys argument, independent of communitySys;
        // getCommunityId may return it from the cache.
        Integer topCommunityId = getCommunityId(sys + "_community");
        List<Map> collectionIdList = new ArrayList<Map>();
        JSONArray communityArray = null;

        // Lists the top community's direct sub-communities, one per organisation under the naming
        // scheme used by uploads.
        String url = restHost + "communities/" + topCommunityId + "/communities";
        WebResource webResource = client.resource(url);
        ClientResponse response = processGet(webResource);

        if (response.getStatus() != 200)
            return collectionIdList;
        String collection = response.getEntity(String.class);
        communityArray = new JSONArray(collection);
        int size = communityArray.length();
        for (int i = 0; i < size; i++)
        {
            JSONObject communityObject = communityArray.getJSONObject(i);
            String name = (String) communityObject.get("name");
            // For a sub-community named "hr_A1_community" and year "2013", the first two
            // underscore-separated parts give "hr_A1_2013_collection".
            String collectionName = name.split("_")[0] + "_" + name.split("_")[1] + "_" + year + "_collection";
            // Organisations with no collection for that year get null and are skipped; found ids
            // are cached by getCollectionId.
            Integer collectionId = getCollectionId(collectionName);
            if (collectionId != null)
            {
                // Each entry carries the collection's name, used to clear the cache, and its id,
                // used to delete it.
                Map map = new HashMap();
                map.put("name", collectionName);
                map.put("id", collectionId);
                collectionIdList.add(map);
            }
        }
        return collectionIdList;
    }

    /**
     * 刪除collection
     *
     * @param sys
     * @param org_id
     * @param year
     * @throws DspaceException
     */
    public static void deleteCollection(String sys, String org_id, String year)
            throws DspaceException
    {
        // org_id "all" deletes that year's collection of every organisation under sys's top
        // community; any other value deletes the one collection whose name is built from sys,
        // org_id and year.
        boolean success = true;
        if (!getStatus())
            login();

        if (org_id.equals("all"))
        {
            List<Map> collectionIdList = getCollectionIdByCommunity(sys, year);
            for (Map collectionMap : collectionIdList)
            {
                // success holds only the latest deletion's result and is logged, not returned. The
                // cache entry is removed whether or not the delete succeeded, so the next lookup
                // asks the server.
                success = deleteCollectionById((Integer) collectionMap.get("id"));
                dspaceMap.remove(collectionMap.get("name"));
                log.info(success + ":" + collectionMap.get("name"));
            }
        }
        else
        {
            // Uses the same naming scheme as uploads, so sys must equal the communitySys used when
            // the collection was created.
            String collectionName = sys + "_" + org_id + "_" + year + "_collection";
            Integer collectionId = getCollectionId(collectionName);
            success = deleteCollectionById(collectionId);
            // Removing the cached name stops later uploads from reusing the deleted collection's
            // id.
            dspaceMap.remove(collectionName);
            log.info(success + ":" + collectionName);
        }
    }

    /**
     * 以collectionId刪除collection
     *
     * @param collectionId
     * @return boolean
     */
    private static boolean deleteCollectionById(Integer collectionId)
    {
        // Sends DELETE with the token header; any non-200 status returns false instead of
        // throwing.
        String url = restHost + "collections/" + collectionId;
        WebResource webResource = client.resource(url);
        ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                .header("rest-dspace-token", token).accept(MediaType.APPLICATION_JSON)
                .delete(ClientResponse.class);
        response.close();
        if (response.getStatus() != 200)
            return false;
        return true;
    }
}
