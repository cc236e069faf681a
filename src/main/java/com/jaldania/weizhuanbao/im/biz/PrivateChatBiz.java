package com.jaldania.weizhuanbao.im.biz;

public class PrivateChatBiz {
}
