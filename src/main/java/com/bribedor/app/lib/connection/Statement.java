package com.bribedor.app.lib.connection;

import java.io.IOException;

public interface Statement {
    /**
     * This function is call to close the current statement
     */
    void close();

    /**
     * This function returns the connection of the statement
     * @return Connection
     */
    Connection getConnection();



    /**
     * This function is call execute the qurey by the action
     * @return ResultReading
     * @throws ConnectionException
     * @throws IOException
     */
    ResultReading execute() throws ConnectionException, IOException;



    /**
     * This function is call execute the qurey by the query url
     * @param query
     * @return ResultReading
     * @throws ConnectionException
     * @throws IOException
     */
    ResultReading execute( String query ) throws ConnectionException, IOException;



    /**
     * This function is setction the action to prepare and execute the query
     * @param action
     */
    void setAction(StatementAction action);

    ParamBuilder getParamBuilder();
    /**
     * Setting a param builder may throw ConnectionException, but reading it cannot.
     */
    void setParamBuilder(ParamBuilder paramBuilder) throws ConnectionException;

    CacheConnection getCacheConnection();
    /**
     * One cache switch takes a cache name and the other takes none.
     */
    void setEnableCache(String cacheName);
    void setEnableCacle();

    /**
     * This function is to set the header value in the http connection
     * @param headerValue
     */
    void setSessionHeader(String headerValue);

    /**
     * This function is used to add the param to query
     * @param objParam
     */


    void setParam(Object objParam) throws ConnectionException, IOException;
    /**
     * The int overload may also throw IOException, while the String overload declares only
     * ConnectionException.
     */
    void setParam(String strKey, int value) throws ConnectionException, IOException;
    void setParam(String strKey, String strValue) throws ConnectionException;

    /**
     * Parameter names are passed as varargs, so zero names is a valid call.
     */
    void setParams(String ... paramName) throws ConnectionException;
    /**
     * These execute overloads combine an optional query, an object param and names, and all may
     * throw ConnectionException or IOException.
     */
    ResultReading execute( String ...paramName ) throws ConnectionException, IOException;
    ResultReading execute( Object objParam ) throws ConnectionException, IOException;
    ResultReading execute( String query, Object objParam ) throws ConnectionException, IOException;
    ResultReading execute( Object objParam, String ... paramName ) throws ConnectionException, IOException;
    ResultReading execute( String query, String ...paramName ) throws ConnectionException, IOException;
    ResultReading execute( String query, Object objParam, String ...paramName ) throws ConnectionException, IOException;


    /**
     * prepareQuery may throw ConnectionException, while buildFinalQuery declares no exception.
     */
    void prepareQuery( String pstrQuery ) throws ConnectionException;
    String buildFinalQuery();


}
