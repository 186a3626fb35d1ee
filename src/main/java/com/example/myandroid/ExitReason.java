package com.example.myandroid;

/** Why a cell log row was written. */
enum ExitReason { BASE, DATA, SSI, MMAP }
