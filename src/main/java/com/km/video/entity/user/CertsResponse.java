/*
 * Response that carries the RSA public key string under keys.key.
 */
package com.km.video.entity.user;

/**
 * 登录/注册/改密前获取的RSA公钥
 */
public class CertsResponse {

	public KeysEntity keys;

	public static class KeysEntity {
		public String key;//RSA公钥
	}
}
