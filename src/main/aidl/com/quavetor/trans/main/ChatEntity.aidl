package com.quavetor.trans.main;

parcelable ChatEntity;
