package com.net.basic.net.php;

/**
 * 说明：序列化和反序列化的之外提供的接口
 * 
 * 
 */

/**
 * @hide
 */
interface Serializable {
	/**
	 * 序列化该对象，返回该对象的序列化信息
	 * 
	 * @return
	 */
	public byte[] serialize();

	/**
	 * 该对象反序列化得到php的对象结构信息，放入类的实体对象中
	 * 
	 * @param bytes
	 */
	public void unserialize(byte[] bytes);
}
