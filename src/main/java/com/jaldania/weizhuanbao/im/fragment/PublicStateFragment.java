package com.jaldania.weizhuanbao.im.fragment;

public class PublicStateFragment extends BaseFragment {
}
