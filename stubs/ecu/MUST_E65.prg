; MUST_E65.prg: a control unit with a fault memory, described in plain text for the EDIABAS
; stand-in (stubs/apijav32), which reads this file in place of the binary SGBD. A line per item:
;   JOB name                   a job of the unit, up to the next JOB line
;   ARG name                   an argument of the job
;   SET                        starts the job's next result set
;   RESULT name FORMAT value   a result of that set; FORMAT is CHAR, BYTE, INTEGER, WORD,
;                              LONG, DWORD, TEXT, BINARY (hex bytes) or REAL
JOB FS_LESEN_DETAIL
ARG F_CODE
SET
RESULT F_ORT_NR LONG 17
RESULT F_ORT_TEXT TEXT Supply voltage too low
RESULT F_READY_NR BYTE 1
RESULT F_HFK CHAR 3
RESULT F_ART_ANZ WORD 2
RESULT F_UW_TEMP INTEGER -12
RESULT F_UW_KM DWORD 3000000000
RESULT F_UW_SPANNUNG REAL 10.5
RESULT F_HEX_CODE BINARY 11 0A FF
SET
RESULT F_READY_NR BYTE 0
RESULT F_UW_KM DWORD 3000000420
RESULT F_UW_SPANNUNG REAL 11.25
SET
RESULT JOB_STATUS TEXT OKAY
