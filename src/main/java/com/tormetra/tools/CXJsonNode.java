/*
 * Wraps an org.json object or array and gives typed getters and setters over it. Each instance
 * holds only the value its constructor received, so the name-keyed methods work only on a node
 * built from a JSONObject, and the index-based ones only on one built from a JSONArray. Sub-node
 * and array getters return new wrappers around the same underlying JSON, so writes through a
 * child, such as the node AddNewNode returns, show up in the parent.
 */
package com.tormetra.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//解析json用的
public class CXJsonNode {

	private JSONObject m_pJsonDoc;
	private JSONArray m_JSONArray;

	public CXJsonNode(JSONObject pJsonDoc) {
		m_pJsonDoc=pJsonDoc;
	}
	public CXJsonNode(JSONArray pJsonArray) {
		m_JSONArray=pJsonArray;
	}
	/**
	 * Returns "" when the key is missing or holds JSON null, instead of throwing.
	 */
	public String GetString (String name) throws JSONException{
		if ( m_pJsonDoc.isNull ( name ) )
			return "";
		return m_pJsonDoc.getString ( name );
	}

	 /**
	  * A missing or null key gives -1, so this cannot be told apart from a stored -1.
	  */
	 public int GetInt ( String name ) throws JSONException	{

	        //先检查是否有数据，没有则返回默认值
	        if ( m_pJsonDoc .isNull ( name ) )
	            return -1;
	        return m_pJsonDoc .getInt ( name );
	    }

	    /**
	     * Unlike GetString and GetInt, this and GetBoolean have no default, so an absent key
	     * throws JSONException.
	     */
	    public double GetDouble ( String name ) throws JSONException {
	        return m_pJsonDoc .getDouble ( name );
	    }

	    public boolean GetBoolean ( String name ) throws JSONException {
	        return m_pJsonDoc .getBoolean ( name );
	    }
	    /**
	     * A missing or null key yields a wrapper around a new empty array, so GetArrayLength then
	     * returns 0 instead of the call throwing.
	     */
	    public CXJsonNode getArray(String name) throws JSONException{
	    	//返回对数组
	        if ( m_pJsonDoc .isNull ( name ) )
	        {
	        	CXJsonNode newNode = new CXJsonNode ( new JSONArray());
	        	return newNode ;
	        }
	        return new CXJsonNode ( m_pJsonDoc .getJSONArray( name ) );
	    }
	    /**
	     * Likewise, a missing key gives an empty object node, letting chained lookups continue.
	     */
	    public CXJsonNode GetSubNode ( String subname ) throws JSONException {

	        if ( m_pJsonDoc.isNull ( subname ) )
	        {
	        	CXJsonNode newNode = new CXJsonNode ( new JSONObject() );

	            return newNode ;
	        }

	        return new CXJsonNode(m_pJsonDoc.getJSONObject(subname));
	    }
	    public int GetSubNodeLength (  ) {

	        return m_pJsonDoc.length();
	}

	    //获取数组节点里面的数据
	    public String GetString (int index) throws JSONException{
	        return m_JSONArray.getString(index);
	    }
	    public int GetInt (int index ) throws JSONException{
	        return m_JSONArray.getInt(index);
	    }
	    public double GetDouble (int index) throws JSONException{
	        return m_JSONArray.getDouble(index);
	    }
	    public boolean GetBoolean (int index) throws JSONException{
	        return m_JSONArray.getBoolean(index);
	    }
	    public CXJsonNode GetSubNode(int index) throws JSONException {

	        return new CXJsonNode(m_JSONArray.getJSONObject(index));



	    }
	    public CXJsonNode GetSubArray( int index ) throws JSONException
	    {
	        return new CXJsonNode( m_JSONArray.getJSONArray(index));
	    }
	    //获取数组长度
	    public int GetArrayLength (  ){
	        return m_JSONArray.length();

	    }

	    //返回简单字符串
	    public String toNodeString()
	    {
	        return m_pJsonDoc.toString();
	    }

	    public String toArrayString()
	{
	    return m_JSONArray.toString();
	}
	//命令节点   返回子节点
	public  CXJsonNode AddNewNode ( String aNode ) throws JSONException{

	    JSONObject objectNode = new JSONObject();

	    // put replaces any value already under aNode. The returned node shares objectNode, so
	    // values set on it are written into this document.
	    m_pJsonDoc.put(aNode,objectNode);

	    return new CXJsonNode(objectNode);


	}

	//命令节点   返回子节点
	public CXJsonNode AddNewArray ( String aArray ) throws JSONException{

		JSONArray array = new JSONArray();

	    m_pJsonDoc.put(aArray,array);

	    return new CXJsonNode(array);


	}

	public void SetString ( String aNode,  String aString ) throws JSONException{

	    m_pJsonDoc.put(aNode,aString);



	}

	public void SetInt ( String aNode,  int aNum) throws JSONException{

	    m_pJsonDoc.put(aNode,aNum);

	}

	public void SetDouble ( String aNode,  double aDouble) throws JSONException{

	    m_pJsonDoc.put(aNode,aDouble);



	}

	public void SetBoolean ( String aNode,  boolean aBoolean) throws JSONException{

		m_pJsonDoc.put(aNode,aBoolean);

	}

}
