package com.bravirel.jbuddy.session;

class ContactInfo {

    private String name;
    private String nickName;

    public ContactInfo(String name, String nickName) {
        this.name = name;
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }
}
