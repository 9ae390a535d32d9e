package com.quavetor.trans.main;

import com.quavetor.trans.main.ChatEntity;

interface IMyService {
    void WriteToFile(in List<ChatEntity> chatList, String fileName);
}
