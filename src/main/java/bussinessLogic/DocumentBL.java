/*
 * Wraps MySQLClass document storage and adds one method that queues a document download request as
 * a transfer. Every method catches its own exceptions, reports them to Crashlytics, logs them
 * under TAG and then falls back: -1 from AddDocument, null from single-document reads and an empty
 * list from list reads. Documents are addressed in three ways: by driver, by server-side
 * hosDocumentId and by local id. ManageDocument combines the read and write methods into an upsert
 * keyed on hosDocumentId.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.requests.DocumentUpdateRequest;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class DocumentBL {
    private static  final String TAG = "DocumentBL";
    /**
     * Returns the local id that MySQLClass gives for the insert, or -1 when the insert throws.
     */
    public static int AddDocument(Document document) {
        int localDocumentId = -1;
        try{
            localDocumentId = MySQLClass.getInstance(MyApplication.GetAppContext()).AddDocument(document);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.AddDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return  localDocumentId;
    }
    public static void DeleteAll(){
        try{
            // Empties the whole document table, for all drivers at once.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("table_document");
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Removes every document belonging to one driver.
     */
    public static void DeleteDocumentByDriverId(int hosDriverId) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDocumentByDriverId(hosDriverId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DeleteDocumentByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Deletes by the server-side document id, not by the local row id.
     */
    public static void DeleteDocumentById(int hosDocumentId) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDocument(hosDocumentId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DeleteDocumentById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Deletes by the local row id, such as the one AddDocument returns.
     */
    public static void DeleteDocumentByLocalId(int localDocumentId) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDocumentByLocalId(localDocumentId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DeleteDocumentByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Queues the whole request, serialised with Gson, under the DOWNLOAD_DRIVER_DOCUMENTS motive
     * for the request's driver; unlike the other transfers built in these files, it also sets a
     * task value.
     */
    public static void DownloadDocumentToTransfer(DocumentUpdateRequest documentUpdate) {
        try{
            Gson gson = new Gson();

            String strDocument = gson.toJson(documentUpdate);

            Transfer transfer = new Transfer();

            transfer.setData(strDocument);
            transfer.setHosDriverId(documentUpdate.getHOSDriverId());
            transfer.setTask(1);
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DownloadDocumentToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Looks up a document by its server-side id and returns null when the read throws.
     */
    public static Document GetDocumentById(int hosDocumentId) {
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDocumentById(hosDocumentId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Looks up a document by its local row id and returns null when the read throws.
     */
    public static Document GetDocumentByLocalId(int localId) {
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDocumentByLocalId(localId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Asks for all documents in ascending order; the empty list is returned only when the read
     * throws.
     */
    public static List<Document> GetDocuments() {
        List<Document> documents = new ArrayList<>();
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDocuments("ASC");
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetDocuments: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return documents;
    }

    /**
     * Same as GetDocuments but limited to one driver, also in ascending order.
     */
    public static List<Document> GetDocumentsByDriver(int hosDriverId) {
        List<Document> documents = new ArrayList<>();
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDocumentsByDriver(hosDriverId, "ASC");
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetDocumentsByDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return documents;
    }

    /**
     * Returns whatever MySQLClass treats as the last document, or null when the read throws.
     */
    public static Document GetLastDocument() {

        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDocument();
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetLastDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Updates a document when its hosDocumentId is already stored and inserts it otherwise; a
     * lookup that throws also yields null, so that case falls through to an insert.
     */
    public static void ManageDocument(Document document) {
        try{
            Document exist = GetDocumentById(document.getHosDocumentId());
            if ( exist != null ){
                UpdateDocumentByHOSDocumentId(document);
            }
            else {
                AddDocument(document);
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.ManageAddDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Matching is left to MySQLClass.UpdateDocument, whereas the method below matches on
     * hosDocumentId, which ManageDocument relies on.
     */
    public static void UpdateDocument(Document document) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDocument(document);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.UpdateDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    public static void UpdateDocumentByHOSDocumentId(Document document) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDocumentByHOSDocumentId(document);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.UpdateDocumentByHOSDocumentId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
