/*
 * Holds the connection and image-table settings for one named database configuration, read from
 * server properties under the key prefix MGIServer.DBConnection.<name>. Each setting falls back to
 * a class-wide default that the static initializer reads once from the property controller's
 * defaults. loadSettings picks the driver and URL by database type, then reads the user, password,
 * pool size, table, path and column names, and the blob and case flags. It builds the SqlDialect
 * and logs the result with the password masked. ConnectionPool reads the connection values, and
 * DbBlob uses buildSelectSql, normalizeCase and supportsBlob to query an image row.
 */
package com.aldalor.apps.zoom.server.database;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;

public class DbSettings
{

    /**
     * Settings are loaded at construction, so every getter reflects the properties as they were
     * then; reconfigure reloads them.
     */
    public DbSettings(String connectionName)
    {
        this.connectionName = connectionName;
        loadSettings();
    }

    private boolean readFlag(String key)
    {
        return readBoolean(key, false);
    }

    /**
     * The key is first probed as a string, so a missing key and a key that fails the boolean read
     * both give the default.
     */
    private boolean readBoolean(String key, boolean defaultValue)
    {
        try
        {
            propertyController.getStringProperty(key);
        }
        catch(PropertyException ex)
        {
            return defaultValue;
        }
        boolean flag;
        try
        {
            flag = propertyController.getBooleanProperty(key);
        }
        catch(PropertyException ex)
        {
            return defaultValue;
        }
        return flag;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public String getDbType()
    {
        return dbType;
    }

    public String getPassword()
    {
        return password;
    }

    public String getJdbcUrl()
    {
        return jdbcUrl;
    }

    public String getUser()
    {
        return user;
    }

    public String getJdbcDriver()
    {
        return jdbcDriver;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public String getImageColumn()
    {
        return imageColumn;
    }

    /**
     * Example: column IMG, table PICS, path PATH, Oracle type and no case sensitivity give select
     * IMG from PICS where UPPER(PATH) = ?; with case sensitivity on, the path column is left
     * unwrapped.
     */
    public String buildSelectSql()
    {
        StringBuffer sql = new StringBuffer("select ");
        // The table and column names are concatenated into the SQL text from properties; only the
        // key value is bound as a parameter.
        if(caseSensitive)
            sql.append(imageColumn).append(" from ").append(imageTable).append(" where ").append(imagePath).append(" = ?");
        else
            sql.append(imageColumn).append(" from ").append(imageTable).append(" where ").append(sqlDialect.wrapUpper(imagePath)).append(" = ?");
        return sql.toString();
    }

    public String getImageTable()
    {
        return imageTable;
    }

    public String getConnectionName()
    {
        return connectionName;
    }

    public int getPoolSize()
    {
        return poolSize;
    }

    public SqlDialect getSqlDialect()
    {
        return sqlDialect;
    }

    public boolean supportsBlob()
    {
        return blobSupported;
    }

    private void loadSettings()
    {
        // A null name is treated as empty, which gives a prefix with two dots in a row.
        if(connectionName == null)
            connectionName = "";
        // Example: the name imgs gives keys such as MGIServer.DBConnection.imgs.DBType and
        // MGIServer.DBConnection.imgs.PoolSize.
        String prefix = (new StringBuffer("MGIServer.DBConnection.")).append(connectionName).append(".").toString();
        dbType = readString((new StringBuffer(String.valueOf(prefix))).append("DBType").toString(), defaultDbType);
        // The type match ignores case, so oracle and Oracle both select the Oracle defaults.
        if(ORACLE_NAME.equalsIgnoreCase(dbType))
        {
            jdbcDriver = readString((new StringBuffer(String.valueOf(prefix))).append("Driver").toString(), defaultOracleDriver);
            jdbcUrl = readString((new StringBuffer(String.valueOf(prefix))).append("URL").toString(), defaultOracleUrl);
        } else
        if(DB2_NAME.equalsIgnoreCase(dbType))
        {
            jdbcDriver = readString((new StringBuffer(String.valueOf(prefix))).append("Driver").toString(), defaultDb2Driver);
            jdbcUrl = readString((new StringBuffer(String.valueOf(prefix))).append("URL").toString(), defaultDb2Url);
        } else
        {
            // For any other type, the placeholder driver name cannot be loaded as a class.
            // ConnectionPool then leaves its table null and the pool reports itself unavailable.
            jdbcDriver = "???";
            jdbcUrl = "???";
        }
        user = readString((new StringBuffer(String.valueOf(prefix))).append("User").toString(), defaultUser);
        // The password is read here, but the logging below writes only a masked value.
        password = readString((new StringBuffer(String.valueOf(prefix))).append("Pswd").toString(), defaultPassword);
        poolSize = readInt((new StringBuffer(String.valueOf(prefix))).append("PoolSize").toString(), defaultPoolSize);
        imageTable = readString((new StringBuffer(String.valueOf(prefix))).append("ImageTable").toString(), defaultImageTable);
        imagePath = readString((new StringBuffer(String.valueOf(prefix))).append("ImagePath").toString(), defaultImagePath);
        imageColumn = readString((new StringBuffer(String.valueOf(prefix))).append("Image").toString(), defaultImageColumn);
        // The property key for blob support is OriginalBlob; DbBlob reads it through supportsBlob.
        blobSupported = readBoolean((new StringBuffer(String.valueOf(prefix))).append("OriginalBlob").toString(), defaultOriginalBlob);
        caseSensitive = readBoolean((new StringBuffer(String.valueOf(prefix))).append("CaseSensitive").toString(), defaultCaseSensitive);
        // The dialect is built from the same type string, so the UPPER() wrapping in
        // buildSelectSql follows the configured type.
        sqlDialect = new SqlDialect(dbType);
        SysLog.WriteInformativeLog((new StringBuffer(String.valueOf(connectionName))).append(" connection properties").toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("JDBC Driver             :")).append(jdbcDriver).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("JDBC URL                :")).append(jdbcUrl).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("JDBC Driver             :")).append(jdbcDriver).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Database user           :")).append(user).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("User Password           :")).append("********").toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Connection Pool Size    :")).append(poolSize).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Database Type           :")).append(dbType).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Support Blob by Dirver  :")).append(blobSupported).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Case Sensitive          :")).append(caseSensitive).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Image Table             :")).append(imageTable).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("ImagePath               :")).append(imagePath).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Image                   :")).append(imageColumn).toString(), 0);
    }

    /**
     * Convenience form of readInt with -1 as the default.
     */
    private int readIntProperty(String key)
    {
        return readInt(key, -1);
    }

    /**
     * A value read as long is narrowed to int by a plain cast, so numbers outside the int range
     * wrap rather than fail. A key that raises PropertyException gives the default.
     */
    private int readInt(String key, int defaultValue)
    {
        long longValue;
        try
        {
            longValue = propertyController.getLongProperty(key);
        }
        catch(PropertyException ex)
        {
            return defaultValue;
        }
        int intValue = (int)longValue;
        return intValue;
    }

    /**
     * Replaces the name and reloads every instance field; the shared defaults from the static
     * block are not reread.
     */
    public void reconfigure(String connectionName)
    {
        this.connectionName = connectionName;
        loadSettings();
    }

    /**
     * Convenience form of readString with an empty default.
     */
    private String readStringProperty(String key)
    {
        return readString(key, "");
    }

    private String readString(String key, String defaultValue)
    {
        String stringValue;
        try
        {
            stringValue = propertyController.getStringProperty(key);
        }
        catch(PropertyException ex)
        {
            return defaultValue;
        }
        return stringValue;
    }

    /**
     * Example: with case sensitivity off, a/Photo.jpg becomes A/PHOTO.JPG. A null name throws
     * NullPointerException when uppercased.
     */
    public String normalizeCase(String fileName)
    {
        if(caseSensitive)
            return fileName;
        else
            return fileName.toUpperCase();
    }

    private boolean caseSensitive;
    private String user;
    private String password;
    private String jdbcDriver;
    private String jdbcUrl;
    private String imageTable;
    private String imagePath;
    private String imageColumn;
    private String dbType;
    private int poolSize;
    private boolean blobSupported;
    private String connectionName;
    private SqlDialect sqlDialect;
    private static String defaultUser;
    private static String defaultPassword;
    private static String defaultDb2Driver;
    private static String defaultDb2Url;
    private static String defaultOracleDriver;
    private static String defaultOracleUrl;
    private static String defaultImageTable;
    private static String defaultImagePath;
    private static String defaultImageColumn;
    private static String defaultDbType;
    private static int defaultPoolSize;
    private static boolean defaultOriginalBlob;
    private static boolean defaultCaseSensitive;
    /**
     * The property controller and the defaults above are static, so they are fetched once per
     * class load and shared by every DbSettings.
     */
    static PropertiesManager propertyController;
    static String ORACLE_NAME;
    static String DB2_NAME;
    static String UNKNOWN_NAME;

    /**
     * Runs once when the class loads and reads each default from the property controller. The two
     * flags become true only for the exact text true.
     */
    static 
    {
        ORACLE_NAME = "ORACLE";
        DB2_NAME = "DB2";
        UNKNOWN_NAME = "UNKNOWN";
        propertyController = ServerGateway.getPropertyController();
        defaultOracleDriver = propertyController.getDefault("MGIServer.DBConnection.Driver.Oracle");
        defaultDb2Driver = propertyController.getDefault("MGIServer.DBConnection.Driver.Db2");
        defaultOracleUrl = propertyController.getDefault("MGIServer.DBConnection.URL.Oracle");
        defaultDb2Url = propertyController.getDefault("MGIServer.DBConnection.URL.Db2");
        defaultUser = propertyController.getDefault("MGIServer.DBConnection.User");
        defaultPassword = propertyController.getDefault("MGIServer.DBConnection.Pswd");
        try
        {
            // Integer.parseInt also throws NumberFormatException on null, so a missing or
            // non-integer pool-size default yields 100.
            defaultPoolSize = Integer.parseInt(propertyController.getDefault("MGIServer.DBConnection.PoolSize"));
        }
        catch(NumberFormatException ex)
        {
            defaultPoolSize = 100;
        }
        defaultImageTable = propertyController.getDefault("MGIServer.DBConnection.ImageTable");
        defaultImagePath = propertyController.getDefault("MGIServer.DBConnection.ImagePath");
        defaultImageColumn = propertyController.getDefault("MGIServer.DBConnection.Image");
        // The comparison is case sensitive, so TRUE or True leaves the flag false.
        if("true".equals(propertyController.getDefault("MGIServer.DBConnection.CaseSensitive")))
            defaultCaseSensitive = true;
        else
            defaultCaseSensitive = false;
        if("true".equals(propertyController.getDefault("MGIServer.DBConnection.OriginalBlob")))
            defaultOriginalBlob = true;
        else
            defaultOriginalBlob = false;
        defaultDbType = propertyController.getDefault("MGIServer.DBConnection.DBType");
        SysLog.WriteInformativeLog("Default Database connection properties", 0);
        SysLog.WriteInformativeLog((new StringBuffer("JDBC Driver Oracle      :")).append(defaultOracleDriver).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("JDBC Driver Db2         :")).append(defaultDb2Driver).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("JDBC URL Oracle         :")).append(defaultOracleUrl).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("JDBC URL Db2            :")).append(defaultDb2Url).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Database user           :")).append(defaultUser).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("User Password           :")).append("********").toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Connection Pool Size    :")).append(defaultPoolSize).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Database Type           :")).append(defaultDbType).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Support Blob by Dirver  :")).append(defaultOriginalBlob).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Case Sensitive          :")).append(defaultCaseSensitive).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Image Table             :")).append(defaultImageTable).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("ImagePath               :")).append(defaultImagePath).toString(), 0);
        SysLog.WriteInformativeLog((new StringBuffer("Image                   :")).append(defaultImageColumn).toString(), 0);
    }
}
