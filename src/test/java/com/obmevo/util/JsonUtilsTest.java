package com.obmevo.util;

import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2s.LoginInfo;
import com.obmevo.common.c2s.LoginResult;
import com.obmevo.common.c2s.Result;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A login request and its reply as Utilities sends and reads them. */
public class JsonUtilsTest {

    @Test
    public void loginReplyBecomesCurrentUser() throws Exception {
        String key = AESUtil.generateKey();
        String iv = AESUtil.generateIV();
        LoginInfo info = new LoginInfo("1.0", "2.0");
        info.setUser_tel("13800000000");
        info.setLogin_type(2);
        String request = JsonUtils.objectToJson(info);
        assertTrue(request.contains("\"user_tel\":\"13800000000\""));
        assertTrue(request.contains("\"client_version\":\"1.0\""));

        String data = "{\"sessionid\":\"s-1\",\"user\":[{\"id\":42,\"user_name\":\"Li\","
                + "\"topic_tome\":\"u/42\",\"user_type\":2,\"image_server_ip\":\"127.0.0.1:28057\","
                + "\"iceServers\":[{\"uri\":\"turn:127.0.0.1:3478\",\"username\":\"u\",\"password\":\"p\"}]}]}";
        String reply = "{\"retCode\":1,\"data\":\"" + CipherUtil.makeAESBlock(data, key, iv) + "\"}";

        Result result = JsonUtils.jsonToBean(reply, Result.class);
        assertEquals(1, result.getRetCode());
        LoginResult login = JsonUtils.jsonToBean(
                CipherUtil.getDataFromAES(result.getData(), key, iv), LoginResult.class);
        assertEquals("s-1", login.getSessionid());
        UserInfo me = login.getUser().get(0);
        assertEquals(42L, me.getId());
        assertEquals("Li", me.getUser_name());
        assertEquals("u/42", me.getTopic_tome());
        assertEquals(2, me.getUser_type());
        assertEquals("turn:127.0.0.1:3478", me.getIceServers().get(0).getUri());
        assertEquals("p", me.getIceServers().get(0).getPassword());
    }
}
