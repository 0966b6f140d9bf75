package com.velrobex.model;

parcelable Profile;
