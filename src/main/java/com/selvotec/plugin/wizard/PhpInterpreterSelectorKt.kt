package com.selvotec.plugin.wizard
