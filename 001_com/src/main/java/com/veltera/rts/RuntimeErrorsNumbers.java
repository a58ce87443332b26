package com.veltera.rts;

/**
 * The numbers of the runtime errors and their texts (VelteraRuntimeException).
 */
public interface RuntimeErrorsNumbers {
	String EMPTYSTRING = "";

	String[] ERROR_DESC = {
		null,	// 0
		"Subscript out of range:",	// 1
		"Program not found:",	// 2
		"Internal error:",	// 3
		"Operation not supported:",	// 4
		"Class not found:",	// 5
		"Method not found:",	// 6
		"Cannot instantiate program:",	// 7
		"Print error:",	// 8
		null,	// 9
		null,	// 10
		null,	// 11
		null,	// 12
		"Version mismatch:",	// 13
		null,	// 14
		null,	// 15
		null,	// 16
		null,	// 17
		null,	// 18
		null,	// 19
		null,	// 20
		null,	// 21
		null,	// 22
		null,	// 23
		null,	// 24
		null,	// 25
		null,	// 26
		null,	// 27
		"Divide by zero",	// 28
		"Report file not open",	// 29
		"License error:",	// 30
		"Data not numeric:",	// 31
		"Native library not loaded:",	// 32
		null,	// 33
		null,	// 34
		null,	// 35
		null,	// 36
		null,	// 37
		null,	// 38
		null,	// 39
		null,	// 40
		null,	// 41
		null,	// 42
		null,	// 43
		null,	// 44
		null,	// 45
		null,	// 46
		null,	// 47
		null,	// 48
		null,	// 49
		null,	// 50
		null,	// 51
		null,	// 52
		null,	// 53
		null,	// 54
		null,	// 55
		null,	// 56
		null,	// 57
		null,	// 58
		null,	// 59
		null,	// 60
		null,	// 61
		null,	// 62
		null,	// 63
		null,	// 64
		null,	// 65
		null,	// 66
		null,	// 67
		null,	// 68
		null,	// 69
		null,	// 70
		null,	// 71
		null,	// 72
		null,	// 73
		null,	// 74
		null,	// 75
		null,	// 76
		null,	// 77
		null,	// 78
		null,	// 79
		null,	// 80
		null,	// 81
		null,	// 82
		null,	// 83
		null,	// 84
		null,	// 85
		null,	// 86
		null,	// 87
		null,	// 88
		null,	// 89
		null,	// 90
		null,	// 91
		null,	// 92
		null,	// 93
		null,	// 94
		null,	// 95
		null,	// 96
		null,	// 97
		null,	// 98
		null,	// 99
		null,	// 100
		null,	// 101
		"Web resource not found:",	// 102
		null,	// 103
		null,	// 104
		null,	// 105
		null,	// 106
		null,	// 107
		null,	// 108
		null,	// 109
		null,	// 110
		null,	// 111
		null,	// 112
		null,	// 113
		null,	// 114
		null,	// 115
		null,	// 116
		null,	// 117
		null,	// 118
		null,	// 119
		null,	// 120
		null,	// 121
		null,	// 122
		null,	// 123
		null,	// 124
		null,	// 125
		null,	// 126
		null,	// 127
		null,	// 128
		null,	// 129
		null,	// 130
		null,	// 131
		null,	// 132
		null,	// 133
		null,	// 134
		null,	// 135
		null,	// 136
		null,	// 137
		null,	// 138
		null,	// 139
		null,	// 140
		null,	// 141
		null,	// 142
		null,	// 143
		"File server error:",	// 144
		null,	// 145
		"Login refused:",	// 146
		null,	// 147
		null,	// 148
		null,	// 149
		null,	// 150
		"Illegal move:"	// 151
	};
}
