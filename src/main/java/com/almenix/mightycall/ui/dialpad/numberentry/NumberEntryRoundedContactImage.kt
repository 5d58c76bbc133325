package com.almenix.mightycall.ui.dialpad.numberentry
