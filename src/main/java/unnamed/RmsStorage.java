/*
 * Singleton that keeps a few values in record stores, with one record at ID 1 per store. Each
 * value is written with DataOutputStream, overwritten with setRecord once the record exists, and
 * read back with DataInputStream in the same field order. The has checks open each store with
 * create set to true and test for at least one record. The constructor loads each store or seeds
 * it with a default. The per-user N store holds a JSON array string that loadList, appendList and
 * removeAt read, change and write back whole.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RmsStorage
{
  /**
   * Empty until it is loaded from the DB_FB_DETAIL store or set by saveToken.
   */
  public String token = "";
  public String mobile = "";  
  private static RmsStorage instance;

  /**
   * Filled only by loadDate; saveDate writes the record but leaves these two fields unchanged.
   */
  public static String dateString = "";
  public static int dateCount = 0;
  

  /**
   * Loads each store in a fixed order; profile must load before the F and N stores because their
   * store names are built from UserContext.userId.
   */
  private RmsStorage()
  {
    // When this store is empty, no default is written, unlike the other stores.
    if (hasFbDetail() == true)
    {
      try
      {
        RecordStore record = RecordStore.openRecordStore("DB_FB_DETAIL_Zapak_1221", true);
        if (record.getNumRecords() > 0)
        {
          byte[] buf = record.getRecord(1);
          ByteArrayInputStream bais = new ByteArrayInputStream(buf);
          DataInputStream dais = new DataInputStream(bais);

          token = dais.readUTF();

          System.out.println("Token loaded from RMS");
          dais.close();
          bais.close();
        }
        record.closeRecordStore();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (hasDateCounter() == true)
    {
      loadDate();
    }
    else
    {
      // On first run the store is seeded with "N/A" and 0, but loadDate is not called, so
      // dateString and dateCount stay "" and 0.
      saveDate("N/A", 0);
    }
    if (hasMobile() == true)
    {
      try
      {
        RecordStore record = RecordStore.openRecordStore("DB_Mobile_Zapak_1221", true);
        if (record.getNumRecords() > 0)
        {
          byte[] buf = record.getRecord(1);
          ByteArrayInputStream bais = new ByteArrayInputStream(buf);
          DataInputStream dais = new DataInputStream(bais);

          mobile = dais.readUTF();

          dais.close();
          bais.close();
        }
        record.closeRecordStore();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    } else
    {
      saveMobile("");
    }
    if (hasProfile() == true)
    {
      try
      {
        RecordStore record = RecordStore.openRecordStore("DB_Profile_Zapak_1221", true);
        if (record.getNumRecords() > 0)
        {
          byte[] buf = record.getRecord(1);
          ByteArrayInputStream bais = new ByteArrayInputStream(buf);
          DataInputStream dais = new DataInputStream(bais);

          UserContext.userId = dais.readUTF();
          UserContext.displayName = dais.readUTF();
          UserContext.picUrl = dais.readUTF();

          dais.close();
          bais.close();
        }
        record.closeRecordStore();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    } else
    {
      saveProfile("", "", "");
    }

    // With an empty userId no per-user stores are touched; otherwise F defaults to "" and N
    // defaults to "[]".
    if (UserContext.userId.length() > 0)
    {
      if (hasF(UserContext.userId) == true)
      {
        loadF(UserContext.userId);
      }
      else
      {
        saveF(UserContext.userId, "");
      }

      if (hasN(UserContext.userId) == true)
      {
        loadN(UserContext.userId);
      } else
      {
        saveN(UserContext.userId, "[]");
      }
    }
  }

  public static RmsStorage getInstance()
  {
    if (null == instance)
    {
      instance = new RmsStorage();
    }

    return instance;
  }

  /**
   * Returns null only when the stored string is empty. A missing record or a read error makes
   * loadN return "[]", which gives an empty Vector. If parsing fails part way, the elements added
   * before the failure are returned. Every element is cast to JsonObject, so a non-object element
   * throws and ends the loop.
   */
  public Vector loadList(String id) {
    Vector coll = null;
    String jsonString = loadN(id);
    if (jsonString.length() > 0) {
      coll = new Vector();
      try {
        JsonArray items = new JsonArray(jsonString);
        for (int i = 0; i < items.length(); i++)
          coll.addElement((JsonObject)items.get(i));
        return coll;
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return coll;
  }

  /**
   * The merged list is stored as coll.toString(), which wraps each element's toString text in
   * brackets separated by commas, so the elements' toString output must be valid JSON.
   */
  public void appendList(String id, Vector data) {
    Vector coll = null;
    if ((coll = loadList(id)) == null) {
      saveN(id, data.toString());
    } else {
      for (int i = 0; i < data.size(); i++) {
        coll.addElement(data.elementAt(i));
      }
      saveN(id, coll.toString());
    }
  }

  /**
   * index must lie inside the stored list, or removeElementAt throws before anything is saved; an
   * empty stored string leaves coll null.
   */
  public void removeAt(String id, int index) {
    Vector coll = null;
    String jsonString = loadN(id);
    if (jsonString.length() > 0) {
      coll = new Vector();
      try {
        JsonArray items = new JsonArray(jsonString);
        for (int i = 0; i < items.length(); i++)
          coll.addElement((JsonObject)items.get(i));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    coll.removeElementAt(index);

    saveN(id, coll.toString());
  }

  /**
   * Opening with create set to true makes the store if it is absent, so this check never leaves it
   * missing; any exception counts as absent.
   */
  private static boolean hasFbDetail()
  {
    boolean exists = false;
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_FB_DETAIL_Zapak_1221", true);
      if (record.getNumRecords() > 0)
        exists = true;
      else
        exists = false; 
      record.closeRecordStore();
    } 
    catch (Exception ex) { ex.printStackTrace();
    }

    return exists;
  }

  private static boolean hasDateCounter()
  {
    boolean exists = false;
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_DATE_COUNTER_Zapak_1221", true);
      if (record.getNumRecords() > 0)
        exists = true;
      else
        exists = false; 
      record.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return exists;
  }

  /**
   * One store per user id, named "DB_N" followed by the id.
   */
  private static boolean hasN(String id)
  {
    boolean exists = false;
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_N" + id, true);
      if (record.getNumRecords() > 0)
        exists = true;
      else
        exists = false; 
      record.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return exists;
  }

  private static boolean hasMobile()
  {
    boolean exists = false;
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_Mobile_Zapak_1221", true);
      if (record.getNumRecords() > 0)
        exists = true;
      else
        exists = false;
      record.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return exists;
  }

  private static boolean hasF(String id)
  {
    boolean exists = false;
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_F" + id, true);
      if (record.getNumRecords() > 0)
        exists = true;
      else
        exists = false; 
      record.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return exists;
  }

  private static boolean hasProfile()
  {
    boolean exists = false;
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_Profile_Zapak_1221", true);
      if (record.getNumRecords() > 0)
        exists = true;
      else
        exists = false;
      record.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return exists;
  }

  /**
   * The field is updated before the write, so it changes even if the write fails.
   */
  public final void saveToken(String token)
  {
    this.token = token;
    try {
      RecordStore record = RecordStore.openRecordStore("DB_FB_DETAIL_Zapak_1221", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);

      daos.writeUTF(token);

      baos.flush();

      // The first save adds record 1 and later saves overwrite it, so the store never holds more
      // than one record.
      if (record.getNumRecords() > 0)
        record.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
      else
        record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

      baos.close();
      daos.close();
      record.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Writes the string and then the int; loadDate reads them back in that order.
   */
  public static void saveDate(String dateString, int count) {
    try {
      RecordStore record = RecordStore.openRecordStore("DB_DATE_COUNTER_Zapak_1221", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);

      daos.writeUTF(dateString);
      daos.writeInt(count);

      baos.flush();

      if (record.getNumRecords() > 0)
        record.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
      else
        record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

      baos.close();
      daos.close();
      record.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * writeUTF takes at most 65535 encoded bytes; longer data throws, the exception is printed, and
   * the stored list is left as it was.
   */
  private static void saveN(String id, String data)
  {
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_N" + id, true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);

      daos.writeUTF(data);

      baos.flush();

      if (record.getNumRecords() > 0)
        record.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
      else
        record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

      baos.close();
      daos.close();
      record.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void saveMobile(String mobile)
  {
    this.mobile = mobile;
    try {
      RecordStore record = RecordStore.openRecordStore("DB_Mobile_Zapak_1221", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);

      daos.writeUTF(mobile);

      baos.flush();

      if (record.getNumRecords() > 0)
        record.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
      else
        record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

      baos.close();
      daos.close();
      record.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void saveF(String id, String data)
  {
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_F" + id, true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);

      daos.writeUTF(data);

      baos.flush();

      if (record.getNumRecords() > 0)
        record.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
      else
        record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

      baos.close();
      daos.close();
      record.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Field order userId, displayName, picUrl must match the reads in the constructor.
   */
  public static void saveProfile(String userId, String displayName, String picUrl)
  {
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_Profile_Zapak_1221", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);

      daos.writeUTF(userId);
      daos.writeUTF(displayName);
      daos.writeUTF(picUrl);

      baos.flush();

      if (record.getNumRecords() > 0)
        record.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
      else
        record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

      baos.close();
      daos.close();
      record.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Leaves the static fields as they were when the store has no record or the read fails.
   */
  public static void loadDate() {
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_DATE_COUNTER_Zapak_1221", true);
      if (record.getNumRecords() > 0)
      {
        byte[] buf = record.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dais = new DataInputStream(bais);

        dateString = dais.readUTF();
        dateCount = dais.readInt();


        dais.close();
        bais.close();
      }
      else {
        System.out.println("Read date data " + record.getNumRecords());
      }
      record.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns "[]" both for a missing record and on any error, so callers always get parseable JSON.
   */
  private static String loadN(String id)
  {
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_N" + id, true);
      if (record.getNumRecords() > 0)
      {
        byte[] buf = record.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dais = new DataInputStream(bais);

        String data = dais.readUTF();

        dais.close();
        bais.close();
        record.closeRecordStore();
        return data;
      }
      System.out.println("Read date data " + record.getNumRecords());
      record.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return "[]";
  }

  /**
   * Returns "" when there is no record or the read fails.
   */
  public static String loadF(String id)
  {
    String data = "";
    try
    {
      RecordStore record = RecordStore.openRecordStore("DB_F" + id, true);
      if (record.getNumRecords() > 0)
      {
        byte[] buf = record.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dais = new DataInputStream(bais);

        data = dais.readUTF();

        dais.close();
        bais.close();
      }
      record.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();

      data = "";
    }
    return data;
  }
}
