package com.rentavel.activity;

import static org.junit.Assert.assertTrue;

import com.rentavel.AppTestCase;
import com.rentavel.Screens;

import org.junit.Test;

import java.util.List;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void startsWithTheLoginForm() {
		LoginActivity login = openLogin();
		List<String> texts = Screens.texts(login.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("用户名", "密码", "记住密码", "登录", "注册")));
	}
}
