package com.velrobex.model;

parcelable ContextRule;
